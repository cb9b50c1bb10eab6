/*
 * Rx Func1 unwrapping a PermissionResponse to the Permission held in its data field, so
 * subscribers get the permission model directly.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.Permission
import com.lanmeto.music2gather.data.api.model.PermissionResponse
import rx.functions.Func1

private object FriendPermissionsMapper : Func1<PermissionResponse, Permission> {
    override fun call(permissionResponse: PermissionResponse): Permission {
        return permissionResponse.data
    }
}
