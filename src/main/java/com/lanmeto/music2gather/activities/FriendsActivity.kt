/*
 * Refreshes the friends list through userCenter, bound to the activity lifecycle, and sends
 * failures to onError.
 */
package com.lanmeto.music2gather.activities

import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.rx.RxUtils

class FriendsActivity : AbstractUsersActivity() {
    override fun refresh() {
        userCenter.fetchFriends().compose(bindToLifecycle<List<User>>()).compose(RxUtils.mainAsync<List<User>>()).subscribe({ users -> }) { throwable -> onError(throwable) }
    }
}
