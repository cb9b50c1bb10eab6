/*
 * Reduces a GetUserPermissionResponse to its set of granted uids, the Int ids held in its uids
 * field.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetUserPermissionResponse
import rx.functions.Func1

internal object PermissionGrantedUidsMapper : Func1<GetUserPermissionResponse, Set<Int>> {

    override fun call(response: GetUserPermissionResponse): Set<Int> {
        return response.uids
    }
}
