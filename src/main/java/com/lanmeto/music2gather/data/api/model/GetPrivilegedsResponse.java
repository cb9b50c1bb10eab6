/*
 * Exposes the "privileges" array as a list. getPrivileges returns null, not an empty list, when
 * the key is missing.
 */
package com.lanmeto.music2gather.data.api.model;

import java.util.List;

public class GetPrivilegedsResponse extends Response {
    private List<JSON.PrivilegedItem> privileges;

    public List<JSON.PrivilegedItem> getPrivileges() {
        return privileges;
    }
}
