/*
 * Extracts the privileges list of PrivilegedItem entries from a GetPrivilegedsResponse, as a
 * stateless rx Func1 object.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetPrivilegedsResponse
import com.lanmeto.music2gather.data.api.model.JSON
import rx.functions.Func1

internal object PrivilegesMapper : Func1<GetPrivilegedsResponse, List<JSON.PrivilegedItem>> {
    override fun call(response: GetPrivilegedsResponse): List<JSON.PrivilegedItem> {
        return response.privileges
    }
}
