/*
 * Gson response whose total_allowed key, matched by field name, is returned by getTotal.
 */
package com.lanmeto.music2gather.data.api.model;

@SuppressWarnings("unused")
public final class UserPermissionResponse extends Response {

    private int total_allowed;

    public int getTotal() {
        return total_allowed;
    }
}
