/*
 * Shows a paged, filterable list of gyms for one arena. The filter state is held in four
 * BehaviorSubjects: genre id, musician id, sort type and the popular flag. Filter buttons, the two
 * tabs and FilterPicker dialogs push values into them, and a debounced combineLatest over their
 * de-duplicated streams reloads page 1 through refresh(). The adapter asks for later pages through
 * onLoadNext, which reads the same subjects' current values. Every result passes through
 * setPaginationItems. The arena id and title come from extras that open() puts on the intent.
 */
package com.lanmeto.music2gather.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.GymAdapter
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.store.FilterItem
import com.lanmeto.music2gather.fragments.FilterPicker
import com.lanmeto.music2gather.options.SortType
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.NavigationBar
import com.lanmeto.music2gather.view.activities.SearchActivity
import com.lanmeto.music2gather.widgets.QuizFilterView

import io.realm.Realm

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

import timber.log.Timber

class GM1Activity : BaseActivity(), TabLayout.OnTabSelectedListener {

    /**
     * -1 means no genre is chosen. The highlight logic below treats any value >= 0 as a selected
     * id, and the value is also passed to the picker as its preselected id.
     */
    private val genreIdSubject = BehaviorSubject.create(-1)
    private val musicianIdSubject = BehaviorSubject.create(-1)
    private val sortTypeSubject = BehaviorSubject.create(SortType.DESCENDING)
    /**
     * True for the hot zones tab and false for the latest tab, so the starting value matches tab
     * 0.
     */
    private var popularSubject = BehaviorSubject.create(false)

    /**
     * Lazy, so findViewById runs on first use in onCreate, after setContentView. The adapter gets
     * the click handler and the next-page loader as callbacks.
     */
    private val gymAdapter by lazy { GymAdapter(findViewById(R.id.recyclerView), ::onGymClicked, ::onLoadNext) }
    /**
     * Falls back to -1 when the activity was started without the extra that open() puts.
     */
    private val arenaId by lazy { intent.getIntExtra(ARENA_ID,-1) }
    private val screenTitle by lazy { intent.getStringExtra(TITLE) ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gm1)

        findViewById<NavigationBar>(R.id.navigationBar).setTitle(screenTitle)
        findViewById<NavigationBar>(R.id.navigationBar).setRightAction { openSearch() }

        findViewById<NavigationBar>(R.id.navigationBar).subtitleVisible = false

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { refresh() }

        // Runs on its own and does not wait for the gym list: it stores the fetched genre and
        // musician lists through FilterItem in Realm.
        refreshQuizCategories()
        initTabs()

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = gymAdapter

        // Filter 0 is the musician filter and filter 1 is the genre filter, matching the indices
        // given to setFilterSelected below.
        findViewById<QuizFilterView>(R.id.compositeFilterView).filter0Clicks
                .compose(this.bindToLifecycle())
                .subscribe{ openFilterPicker("quiz_musicians", musicianIdSubject.value) }

        findViewById<QuizFilterView>(R.id.compositeFilterView).filter1Clicks
                .map { "quiz_genres" }
                .compose(this.bindToLifecycle())
                .subscribe{ openFilterPicker("quiz_genres", genreIdSubject.value) }

        // Each sort tap emits whatever activate() returns for the current sort type, so the stored
        // value changes on every tap.
        findViewById<QuizFilterView>(R.id.compositeFilterView).sortClicks
                .compose(this.bindToLifecycle())
                .map { sortTypeSubject.value.activate() }
                .subscribe { sortTypeSubject.onNext(it) }

        // These locals shadow the fields sortTypeSubject and popularSubject for the rest of
        // onCreate, so the later chains here see only changed values. Picking the same genre again
        // therefore neither reloads nor re-highlights, while other methods still write to the
        // fields.
        val genreIdObservable = genreIdSubject.distinctUntilChanged()
        val musicianIdObservable = musicianIdSubject.distinctUntilChanged()
        val sortTypeSubject = sortTypeSubject.distinctUntilChanged()
        val popularSubject = popularSubject.distinctUntilChanged()

        genreIdObservable
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // For example, genre id 3 highlights filter 1, and -1 (cleared) unhighlights
                    // it.
                    if (it >= 0) {
                        findViewById<QuizFilterView>(R.id.compositeFilterView).setFilterSelected(1, true)
                    } else {
                        findViewById<QuizFilterView>(R.id.compositeFilterView).setFilterSelected(1, false)
                    }
                }

        musicianIdObservable
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it >= 0) {
                        findViewById<QuizFilterView>(R.id.compositeFilterView).setFilterSelected(0, true)
                    } else {
                        findViewById<QuizFilterView>(R.id.compositeFilterView).setFilterSelected(0, false)
                    }
                }

        sortTypeSubject
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { findViewById<QuizFilterView>(R.id.compositeFilterView).setSortType(it) }

        // Reload the list whenever any filter or sort option changes
        Observable.combineLatest(listOf(
                    popularSubject,
                    sortTypeSubject,
                    musicianIdObservable,
                    genreIdObservable)) {
                    // The combined values are ignored; only the fact of a change matters. Each
                    // BehaviorSubject replays its current value, so this fires at once on
                    // subscribe and gives the first load. The 500 ms debounce merges bursts: a tab
                    // switch emits both the popular flag and the sort type, and this yields a
                    // single refresh.
                    Unit
                }
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { refresh() }

        // The debug view is always hidden on this screen.
        findViewById<TextView>(R.id.debugView).visibility = View.GONE
    }

    /**
     * Opens the detail screen for the tapped gym's id.
     */
    fun onGymClicked(gym: JSON.Gym): Unit {
        G1Activity.open(this, gym.id)
    }

    /**
     * The page number comes from the adapter. Filters are read from the subjects at call time, so
     * the next page uses whatever filters are current.
     */
    fun onLoadNext(page: Int) {
        apiManager
                .getGyms(
                        page,
                        arenaId,
                        genreIdSubject.value,
                        musicianIdSubject.value,
                        popularSubject.value,
                        sortTypeSubject.value
                )
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe({
                    // Clearing the spinner here too covers the case where a pull-to-refresh was
                    // still showing it.
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    setPaginationItems(it)
                }, {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    it.printStackTrace()
                    Timber.e(it.toString())
                })
    }

    /**
     * Always requests page 1. The spinner is set before the request and cleared on both the
     * success and the error path.
     */
    private fun refresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        apiManager
                .getGyms(
                        1,
                        arenaId,
                        genreIdSubject.value,
                        musicianIdSubject.value,
                        popularSubject.value,
                        sortTypeSubject.value
                )
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe({
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    setPaginationItems(it)
                }, {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    it.printStackTrace()
                    Timber.e(it.toString())
                })
    }

    private fun setPaginationItems(paginationItems: PaginationItems<JSON.Gym>) {
        gymAdapter.setPaginationItems(paginationItems)
        // The subtitle is hidden in onCreate and shown only here, so no total count appears before
        // the first result arrives.
        findViewById<NavigationBar>(R.id.navigationBar).subtitleVisible = true
        findViewById<NavigationBar>(R.id.navigationBar).totalCount = paginationItems.totalEntries
    }

    private fun refreshQuizCategories() {
        // With subscribeOn(io) and no observeOn, the callbacks run on an IO thread.
        apiManager.quizCategories
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // A Realm instance is opened on this thread and closed after the write,
                    // because Realm instances are confined to the thread that opened them.
                    val realm = Realm.getDefaultInstance()
                    FilterItem.refreshQuizCategories(realm, it.genres, it.musicians)
                    realm.close()
                }, {
                    it.printStackTrace()
                    Timber.e(it.toString())
                })
    }

    private fun initTabs() {
        // Order matters: position 0 is the latest tab and position 1 is the hot zones tab, which
        // is what onTabSelected checks.
        for (titleString in arrayOf(getString(R.string.m1_latest), getString(R.string.hot_zones))) {
            val tab = findViewById<TabLayout>(R.id.tabLayout).newTab()
            val tabView = View.inflate(this, R.layout.tab_top, null)
            tabView.findViewById<TextView>(R.id.title).text = titleString
            tab.customView = tabView
            findViewById<TabLayout>(R.id.tabLayout).addTab(tab)
        }

        // The listener is registered after the tabs are added, so the automatic selection of the
        // first tab does not call onTabSelected. The first state comes from the subjects'
        // defaults.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)
    }

    private fun openSearch(): Unit {
        startActivity(Intent(this, SearchActivity::class.java))
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Tab 0 gives latest (not popular, descending sort); any other tab gives popular with sort
        // type NONE. Both emissions reach the debounced reload and cause one refresh.
        if (tab.position == 0) {
            popularSubject.onNext(false)
            sortTypeSubject.onNext(SortType.DESCENDING)
        } else {
            popularSubject.onNext(true)
            sortTypeSubject.onNext(SortType.NONE)
        }
    }

    private fun openFilterPicker(filterType: String, defaultId: Int) {
        val filter = FilterPicker.newInstance(filterType, defaultId)
        filter.selectionChanges()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only "quiz_genres" updates the genre; any other filter type, including
                    // "quiz_musicians", sets the musician id.
                    if (filterType == "quiz_genres") genreIdSubject.onNext(it)
                    else musicianIdSubject.onNext(it)
                }) {
                    it.printStackTrace()
                    Timber.e(it.toString())
                }

        // The simple class name is used as the fragment tag.
        filter.show(supportFragmentManager, FilterPicker::class.java.simpleName)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    companion object {
        /**
         * Extra keys shared by open() and the lazy arenaId and screenTitle reads.
         */
        private const val ARENA_ID = "arena_id"
        private const val TITLE = "title"

        /**
         * Puts the arena's id and title on the intent. Those two extras are the only inputs this
         * screen reads from its intent.
         */
        fun open(activity: Activity, arena: JSON.Arena) {
            val intent = Intent(activity, GM1Activity::class.java)
            intent.putExtra(ARENA_ID, arena.id)
            intent.putExtra(TITLE, arena.title)
            activity.startActivity(intent)
        }
    }
}
