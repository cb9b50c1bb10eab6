/*
 * Shows the users the signed-in user follows in a list, loaded again from
 * `userCenter.fetchFollows()` on each `refresh`. Tapping a row runs only when there is an internet
 * connection. It opens the store screen when that user has a `storeId`, and otherwise opens the
 * user's content screen. An auth-change subscription closes the screen on logout; it is kept in a
 * field so `onDestroy` can release it.
 */
package com.lanmeto.music2gather.view.activities

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.AbstractUsersActivity
import com.lanmeto.music2gather.activities.NU1Activity
import com.lanmeto.music2gather.activities.UserContentActivity
import com.lanmeto.music2gather.adpater.UserAdapter
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.rx.RxUtils
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class FollowingsActivity: AbstractUsersActivity() {

    private lateinit var userAdapter: UserAdapter

    private var authSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportSearch(false)
        setTitle(R.string.g0_tmp_4)

        userAdapter = UserAdapter {
            // `storeId` is copied into a local so Kotlin can smart-cast it to non-null inside the
            // `if` branch.
            runWithInternetConnection {
                val storeId = it.storeId
                if (storeId != null) {
                    NU1Activity.open(this, storeId)
                } else {
                    UserContentActivity.openWithUid(this, it.id)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = userAdapter
        // `observeOn` moves the callback to the main thread because it calls `finish`, a UI call.
        authSubscription = userCenter.authChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if(!it.isLoggedIn) finish() }
    }

    override fun onDestroy() {
        authSubscription?.unsubscribe()
        super.onDestroy()
    }

    override fun refresh() {
        // The empty view is hidden while loading, then shown only if the result list is empty.
        setEmptyContentVisible(false)
        userCenter.fetchFollows()
                .compose(RxUtils.mainAsync())
                .compose<List<User>>(bindToLifecycle())
                .subscribe({
                    userAdapter.setItems(it.toTypedArray())
                    setEmptyContentVisible(it.isEmpty())
                    setRefreshing(false)
                }, { setRefreshing(false); onError(it) })
    }
}
