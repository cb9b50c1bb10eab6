/*
 * Shows a paged, filterable list of scores split into tabs for newest, hot and free, plus a fourth
 * tab that only reveals a work-in-progress view. Tab switches, filter picks, sort taps,
 * pull-to-refresh, auth changes and reconnects all go through refresh, which asks for page 1 using
 * the current type, sort order, charity flag and the filter ids held by compositeFilterView. Later
 * pages come from the adapter calling onLoadNext with a page number. While the app bar scrolls,
 * header visibility changes are posted on rxBus.
 */
package com.lanmeto.music2gather.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.ScoreAdapter
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.Publisher
import com.lanmeto.music2gather.data.api.model.Score
import com.lanmeto.music2gather.data.event.HeaderVisibility
import com.lanmeto.music2gather.fragments.FilterPicker
import com.lanmeto.music2gather.options.SortType
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.view.activities.SearchActivity
import kotlinx.android.synthetic.main.activity_packages.*
import rx.android.schedulers.AndroidSchedulers

class PackagesActivity : BaseActivity(), TabLayout.OnTabSelectedListener {

    companion object {

        /**
         * Sent as the first argument of getScores; initTabs order maps tab positions 0, 1 and 2
         * onto these values.
         */
        private val TYPE_NEWEST = "new"
        private val TYPE_HOT = "hot"
        private val TYPE_FREE = "free"
    }

    /**
     * Lazy, so recyclerView is only touched at its first use in onCreate, after setContentView has
     * built the layout. The second lambda lets the adapter request further pages.
     */
    private val scoreAdapter: ScoreAdapter by lazy {
        ScoreAdapter(recyclerView, { this.onPublisherClick(it) }, { this.onLoadNext(it) })
    }

    /**
     * Remembers the last posted state so an event is posted only when visibility actually flips,
     * not on every offset change.
     */
    private var appBarVisible = true
    private var sortType: SortType = SortType.DESCENDING
    private var type: String = TYPE_NEWEST
    /**
     * Read from the launching intent, false when the extra is absent. It is sent with every
     * request and also picks the charity title.
     */
    private val isCharity: Boolean by lazy {
        intent.getBooleanExtra("charity", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_packages)

        navigationBar.setRightAction { openSearch() }
        navigationBar.setSubtitleVisible(false)

        swipeRefreshLayout.setOnRefreshListener { refresh() }
        // Tell listeners whether the header is shown once it has collapsed past half its height
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
            val visibleThreshold = (appBarLayout.height / 2).toFloat()
            // With a bar height of 200 the threshold is 100, so an offset of -40 counts as visible
            // and -120 as hidden.
            if (Math.abs(offset) < visibleThreshold) {
                if (!appBarVisible) {
                    appBarVisible = true
                    rxBus.post(HeaderVisibility.VISIBLE)
                }
            } else if (appBarVisible) {
                appBarVisible = false
                rxBus.post(HeaderVisibility.INVISIBLE)
            }
        })

        initTabs()

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = scoreAdapter

        // An auth change reloads page 1.
        val onAuthChanged = userCenter.authChanged()
                .compose(bindToLifecycle<Any>())
                .observeOn(AndroidSchedulers.mainThread())
        onAuthChanged.subscribe({ auth -> refresh() }, RxUtils.silentError())

        // Each tap is mapped to the key that getFilterId and setFilterId use for that filter.
        compositeFilterView.didTapMotivation()
                .map { v -> "motivation" }
                .compose(bindToLifecycle<String>())
                .subscribe({ this.openFilterPicker(it) }, RxUtils.silentError())

        compositeFilterView.didTapInstrument()
                .map { v -> "instrument" }
                .compose(bindToLifecycle<String>())
                .subscribe({ this.openFilterPicker(it) }, RxUtils.silentError())

        compositeFilterView.didTapGenre()
                .map { v -> "genre" }
                .compose(bindToLifecycle<String>())
                .subscribe({ this.openFilterPicker(it) }, RxUtils.silentError())

        compositeFilterView.didTapSorting()
                .compose(bindToLifecycle<Any>())
                .subscribe({ v -> this.onTapSorting() }, RxUtils.silentError())

        // Hidden at first; only selecting the fourth tab shows it.
        wipView.visibility = View.GONE

        if (isCharity) {
            navigationBar.setTitle(R.string.charity_work)
        }
    }

    override fun onInternetConnectionChanged(connected: Boolean) {
        super.onInternetConnectionChanged(connected)
        if (connected) {
            refresh()
        }
    }

    private fun onTapSorting() {
        // Taps cycle NONE to DESCENDING, DESCENDING to ASCENDING, and ASCENDING back to
        // DESCENDING, so NONE comes back only through a tab switch.
        sortType = when (sortType) {
            SortType.NONE -> SortType.DESCENDING
            SortType.DESCENDING -> SortType.ASCENDING
            else -> SortType.DESCENDING
        }
        compositeFilterView.setSortType(sortType)
        refresh()
    }

    private fun openFilterPicker(filterType: String) {
        val filterId = compositeFilterView.getFilterId(filterType)
        val filterPicker = FilterPicker.newInstance(filterType, filterId)
        // Choosing the id that is already set is dropped, so it does not trigger a reload.
        filterPicker.selectionChanges()
                .filter { integer -> integer != filterId }
                .compose(bindToLifecycle<Int>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ integer ->
                    compositeFilterView.setFilterId(filterType, integer)
                    refresh()
                }, RxUtils.silentError())

        filterPicker.show(supportFragmentManager, FilterPicker::class.java.simpleName)
    }

    private fun openSearch() {
        startActivity(Intent(this, SearchActivity::class.java))
    }

    private fun refresh() {
        swipeRefreshLayout.isRefreshing = true
        // Always page 1. The spinner is turned off on both success and error, and errors are
        // otherwise swallowed, so a failed load leaves the current list in place.
        apiManager.getScores(type, compositeFilterView.motivationId, compositeFilterView.genreId, compositeFilterView.instrumentId, 1, sortType, isCharity)
                .compose<PaginationItems<Score>>(bindToLifecycle())
                .compose(RxUtils.mainAsync<PaginationItems<Score>>())
                .doOnNext { response -> swipeRefreshLayout.isRefreshing = false }
                .doOnError { throwable -> swipeRefreshLayout.isRefreshing = false }
                .doOnNext { scoreResponse -> scoreAdapter.setPaginationItems(scoreResponse) }
                .subscribe({ aVoid -> }, RxUtils.silentError())
    }

    private fun onPublisherClick(owner: Publisher) {
        UserContentActivity.openWithUid(this, owner.uid)
    }


    /**
     * Uses the same filter state as refresh but the page number from the adapter, and leaves the
     * swipe spinner alone. Success and failure both call setLoaded.
     */
    @SuppressLint("DefaultLocale")
    private fun onLoadNext(page: Int) {
        // The page number comes from the adapter. The adapter's loading state is cleared
        // after a page has been delivered or the request has failed.
        apiManager.getScores(type, compositeFilterView.motivationId, compositeFilterView.genreId, compositeFilterView.instrumentId, page, sortType, isCharity)
                .compose<PaginationItems<Score>>(bindToLifecycle())
                .compose(RxUtils.mainAsync<PaginationItems<Score>>())
                .doOnNext { scoreResponse -> scoreAdapter.setPaginationItems(scoreResponse) }
                .subscribe({ aVoid -> scoreAdapter.setLoaded() }, { throwable -> scoreAdapter.setLoaded() })
    }

    private fun initTabs() {
        // Four titles for positions 0 to 3, matching the loop range.
        val tabTitles = intArrayOf(R.string.m1_latest, R.string.m1_trending, R.string.m1_freebies, R.string.m1_In_groups)
        for (i in 0..3) {
            val tab = tabLayout.newTab()
            val customTabView = View.inflate(this, R.layout.tab_top, null)
            val title = customTabView.findViewById(R.id.title) as TextView
            title.setText(tabTitles[i])
            tab.customView = customTabView
            tabLayout.addTab(tab)
        }
        // Attached after the tabs are added, so the automatic selection of the first tab does not
        // reach onTabSelected; the first load comes from the auth stream or a reconnect, with type
        // still TYPE_NEWEST.
        tabLayout.addOnTabSelectedListener(this)
    }

    /**
     * Every switch resets the sort to NONE before loading. Position 3 only shows wipView and sends
     * no request, so type and the list keep whatever the previous tab loaded.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        wipView.visibility = View.GONE
        sortType = SortType.NONE
        compositeFilterView.setSortType(sortType)
        if (tab.position == 0) {
            type = TYPE_NEWEST
            refresh()
        } else if (tab.position == 1) {
            type = TYPE_HOT
            refresh()
        } else if (tab.position == 2) {
            type = TYPE_FREE
            refresh()
        } else if (tab.position == 3) {
            wipView.visibility = View.VISIBLE
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
