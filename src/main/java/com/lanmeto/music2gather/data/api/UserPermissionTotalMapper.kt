/*
 * RxJava 1 Func1 that reduces a user permission response to its total count field alone.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.UserPermissionResponse

import rx.functions.Func1

internal object UserPermissionTotalMapper : Func1<UserPermissionResponse, Int> {
    override fun call(response: UserPermissionResponse): Int = response.total
}
