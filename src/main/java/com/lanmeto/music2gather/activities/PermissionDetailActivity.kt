/*
 * Shows the user's friends and marks which of them hold one permission type, and lets the user
 * switch that permission for each friend. onCreate reads the type from the intent extra that open
 * writes. It loads the friends into the adapter, then fetches the ids of users who hold the
 * permission and selects them. A tap sends the reverse of the item's current selection to the
 * server and then fetches the full granted set again to redraw the marks. Both requests read
 * permissionType, which onCreate sets.
 */
package com.lanmeto.music2gather.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.lanmeto.music2gather.adpater.FriendAndFollowAdapter
import com.lanmeto.music2gather.data.api.PermissionType
import com.lanmeto.music2gather.options.RequestCode
import com.lanmeto.music2gather.rx.RxUtils

import rx.Observable

class PermissionDetailActivity : AbstractPermissionDetailActivity() {
    /**
     * Stays UNKNOWN when the activity starts without an intent, and later taps then send UNKNOWN.
     */
    private var permissionType = PermissionType.UNKNOWN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(intent != null) {
            permissionType = PermissionType.fromString(intent.getStringExtra(PERMISSION_TYPE))

            // Friends are put in the adapter before the granted set arrives, so setSelection has
            // rows to mark. flatMap runs the granted-users request after each friends emission,
            // and RxUtils.silentError handles failures.
            userCenter.friends()
                    .compose(bindToLifecycle())
                    .compose(RxUtils.mainAsync())
                    .doOnNext { friends -> friendAdapter.setFriends(friends) }
                    .flatMap { getPermissionGrantedUsers() }
                    .subscribe({permissionGrantedUsers ->
                        setSelection(permissionGrantedUsers)
                    }, RxUtils.silentError())
        }
    }

    companion object {
        private const val PERMISSION_TYPE = "permission_type"

        fun open(activity: Activity, permissionType: PermissionType) {
            val intent = Intent(activity, PermissionDetailActivity::class.java)
            // The type is stored as its string value, and onCreate turns it back with
            // PermissionType.fromString.
            intent.putExtra(PERMISSION_TYPE, permissionType.value)
            // Request code for the permission detail screen
            activity.startActivityForResult(intent, RequestCode.PERMISSION)
        }
    }

    override fun onItemTapped(itemTap: FriendAndFollowAdapter.ItemTap) {
        // The server gets the opposite of the tapped item's current state. The granted set is then
        // fetched again instead of being flipped locally, so the marks follow the server's answer.
        // Any failure goes to onError.
        apiManager.setUserPermission(permissionType, itemTap.uid, !itemTap.selected)
                .flatMap { apiManager.getPermissionGrantedUsers(permissionType) }
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe({ users -> setSelection(users) }, { e -> onError(e) })
    }

    /**
     * Only the onCreate chain uses this. It adds the same lifecycle binding and RxUtils.mainAsync
     * transform as the other requests.
     */
    private fun getPermissionGrantedUsers() : Observable<Set<Int>> {
        return apiManager.getPermissionGrantedUsers(permissionType)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
    }
}
