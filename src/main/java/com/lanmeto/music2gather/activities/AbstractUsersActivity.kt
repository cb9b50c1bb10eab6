/*
 * Base screen for lists of users. Pull-to-refresh, submitting a search, clearing the search text
 * and regaining the internet connection all call the abstract refresh(). Subclasses load data
 * there and report back through setRefreshing and setEmptyContentVisible. setTitle and
 * setSupportSearch configure the shared layout.
 */
package com.lanmeto.music2gather.activities

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.lanmeto.music2gather.R
import kotlinx.android.synthetic.main.activity_users.*

abstract class AbstractUsersActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_users)

        recyclerView.layoutManager = LinearLayoutManager(this)
        swipeRefreshLayout.setOnRefreshListener { refresh() }

        // A submitted search only starts a refresh and passes no keyword, so refresh() must read
        // the search text itself if it needs it.
        searchBar.didSearch()
                .compose(bindToLifecycle<Any>())
                .subscribe { refresh() }

        // Reload the full list once the search text is cleared
        searchBar.textChanges()
                .filter { TextUtils.isEmpty(it) }
                .compose(bindToLifecycle<Any>())
                .subscribe { refresh() }
    }

    override fun onInternetConnectionChanged(hasConnection: Boolean) {
        super.onInternetConnectionChanged(hasConnection)
        // Only a regained connection refreshes; losing it leaves the current list shown.
        if (hasConnection) refresh()
    }

    protected fun setEmptyContentVisible(visible: Boolean) {
        if (visible) {
            emptyContentView.visibility = View.VISIBLE
        } else {
            emptyContentView.visibility = View.GONE
        }
    }

    protected fun setTitle(title: String) {
        navigationBar.setTitle(title)
    }

    protected fun setSupportSearch(isSupport: Boolean) {
        if (isSupport) {
            searchBar.visibility = View.VISIBLE
        } else {
            searchBar.visibility = View.GONE
        }
    }

    // Overrides Activity.setTitle so resource titles go to the custom navigation bar rather than
    // the window title.
    override fun setTitle(@StringRes redid: Int) {
        navigationBar.setTitle(redid)
    }

    protected fun setRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    // Can be called again while a load is still running, for example a swipe during a search, so
    // implementations should handle repeated calls.
    abstract fun refresh()

}
