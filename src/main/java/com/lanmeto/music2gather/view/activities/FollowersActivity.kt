/*
 * Lists the users that apiManager.getFolloweds returns, page by page, in a PaginationUserAdapter.
 * A refresh asks for page 1, and the adapter's load callback asks for later pages. Tapping a user
 * opens that user's content only when there is an internet connection. The activity finishes as
 * soon as the auth stream reports a logged-out state.
 */
package com.lanmeto.music2gather.view.activities

import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.AbstractUsersActivity
import com.lanmeto.music2gather.activities.UserContentActivity
import com.lanmeto.music2gather.adpater.PaginationUserAdapter
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.rx.RxUtils

import rx.android.schedulers.AndroidSchedulers

class FollowersActivity : AbstractUsersActivity() {

    private lateinit var userAdapter: PaginationUserAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportSearch(false)
        setTitle(R.string.g0_tmp_5)

        userAdapter = PaginationUserAdapter(findViewById<RecyclerView>(R.id.recyclerView), {
            runWithInternetConnection {
                UserContentActivity.openWithUid(this@FollowersActivity,it!!.id)
            }
        }, {
            load(it)
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = userAdapter

        // bindToLifecycle ends this subscription together with the activity, so a logout after
        // that no longer calls finish.
        userCenter.authChanged().observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe{
                    if (!it.isLoggedIn) {
                        finish()
                    }
                }
    }

    override fun refresh() {
        load(1)
    }

    /**
     * The empty view is hidden while a page loads. It comes back only if the response reports
     * totalEntries of 0. Success and error both stop the refresh indicator.
     */
    private fun load(page:Int) {
        setEmptyContentVisible(false)
        apiManager.getFolloweds(page)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe({
                    items ->
                    setRefreshing(false)
                    setEmptyContentVisible(items.totalEntries == 0)
                    // The adapter takes items typed with nullable User, hence the cast.
                    userAdapter.setPaginationItems(items as PaginationItems<User?>)
                },{
                    error ->
                    setRefreshing(false)
                    onError(error)
                })
    }
}
