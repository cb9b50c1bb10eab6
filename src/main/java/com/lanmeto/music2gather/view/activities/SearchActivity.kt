/*
 * Runs a product search screen that combines a typed keyword with filter choices (instrument,
 * genre, price, level, product kind) and loads paginated results from the model repository. A
 * keyword submission or any filter change goes through doSearch, which hides the advanced panel,
 * records the keyword in the Realm search history and asks for page 1; the list adapter asks for
 * later pages through searchWithPage. Search tags, levels and history come from Realm results that
 * the activity watches with change listeners, and the Realm instance opened with the activity is
 * closed in onDestroy after those listeners are removed. Companion helpers build launch intents
 * whose extras are read at the end of onCreate, where PRE_SEARCH starts a search at once.
 */
package com.lanmeto.music2gather.view.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.lanmeto.music2gather.M2GApp
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.BaseActivity
import com.lanmeto.music2gather.activities.CourseBundlesActivity
import com.lanmeto.music2gather.activities.CourseDetailActivity
import com.lanmeto.music2gather.adpater.HistorySearchAdapter
import com.lanmeto.music2gather.adpater.PaginationProductAdapter
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.Sorting
import com.lanmeto.music2gather.data.store.FilterItem
import com.lanmeto.music2gather.data.store.RLMSearchHistory
import com.lanmeto.music2gather.data.store.RLMSearchTag
import com.lanmeto.music2gather.fragments.FilterPicker
import com.lanmeto.music2gather.fragments.PriceFilterPicker
import com.lanmeto.music2gather.helper.FilterItemHelper
import com.lanmeto.music2gather.options.AddOrRemove
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.options.SortType
import com.lanmeto.music2gather.rx.RxUtils
import com.dpizarro.autolabel.library.AutoLabelUISettings
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension
import com.jakewharton.rxbinding.widget.RxRadioGroup
import com.uber.autodispose.AutoDispose

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_search.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

/**
 * Open so a subclass can override storeId, which goes into both the search request and the course
 * detail intent.
 */
open class SearchActivity : BaseActivity() {

    private lateinit var searchAdapter: PaginationProductAdapter
    private var keyword: String = ""
    /**
     * The -1 ids mean "no filter"; every check below treats only values >= 0 as a selection.
     */
    private var motivationId: Int = -1
    private var instrumentId: Int = -1
    private var genreId: Int = -1
    /**
     * Turned into isFree in doSearch: -1 becomes null, any other id is sent as is.
     */
    private var priceId: Int = -1
    /**
     * Stays null until the radio group first emits; then it is 1 only when optTitle is checked,
     * otherwise 0.
     */
    private var titleOnly: Int? = null
    private var isFree: Int? = null
    /**
     * Mutable: the default publish_date descending order is changed only when the launch intent
     * asks for view count sorting.
     */
    private val sorting: Sorting = Sorting(SortType.DESCENDING, "publish_date")
    /**
     * Opened when the activity is constructed and closed in onDestroy; it must be declared above
     * tagResults, because properties initialize in declaration order and tagResults queries this
     * instance.
     */
    private val realm = Realm.getDefaultInstance()
    private lateinit var levels: RealmResults<FilterItem>
    private val tagResults: RealmResults<RLMSearchTag> = RLMSearchTag.findAllSorted(realm)

    /**
     * Holds the product-kind option ids 0, 1 and 2 built in onCreate; sent to the search as a
     * list.
     */
    private val isSheet = mutableSetOf<Int>()
    /**
     * Ids of level FilterItems chosen in purposeOptionView.
     */
    private val levelIds = mutableSetOf<Int>()

    @Inject
    lateinit var filterItemHelper: FilterItemHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // Injection has to happen before filterItemHelper is used further down in onCreate.
        M2GApp.getInstance().appComponent.inject(this)

        navigationBar.setRightAction { openIconTypeHelp() }
        navigationBar.subtitleVisible = true
        navigationBar.setTotalCount(0)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager.isAutoMeasureEnabled = true
        // The adapter gets two callbacks: a click opens the product, and its page loader calls
        // searchWithPage for the next page.
        searchAdapter = PaginationProductAdapter(recyclerView, this::onProductClick, this::searchWithPage)
        recyclerView.adapter = searchAdapter

        searchBar.didSearch()
                .compose(bindToLifecycle())
                .subscribe { onSearch(it) }

        // Keeps keyword in step with typing, so a search started by a filter change uses the
        // current text even if it was never submitted.
        searchBar.textChanges()
                .compose(bindToLifecycle())
                .subscribe { keyword = it.toString() }
        // Clearing the text brings back the advanced panel and hides the results; no request is
        // made.
        searchBar.textChanges()
                .compose(bindToLifecycle())
                .filter { TextUtils.isEmpty(it) }
                .subscribe {
                    advSearchPanel.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }
        compositeFilterView.deselectPrice()
        compositeFilterView.setOnInstrumentClickListener { openFilterPicker("instrument", instrumentId) }
        compositeFilterView.setOnGenreClickListener { openFilterPicker("genre", genreId) }
        compositeFilterView.setOnPriceClickListener { openPricePicker() }

        RxRadioGroup.checkedChanges(searchTextGroup)
                .compose(bindToLifecycle())
                .subscribe {
                    // Any checked id other than optTitle, including none, gives 0.
                    titleOnly = if (it == null || it != R.id.optTitle) 0 else 1
                }

        levels = FilterItem.findLevels(realm)
        // Rebuilds the purpose options whenever the stored levels change.
        levels.addChangeListener(LevelChangeListener())

        Timber.d("Level.count:%d", levels.size)
        // Reads levels, so it must run after levels is assigned above.
        setPurposeOptions()

        // The ids 0, 1 and 2 match the KEY_IS_SHEET values used by getAllCoursesIntent,
        // getAllSheetsIntent and openSet.
        val searchOptions = arrayOf(JSON.SearchOption.create(getString(R.string.search_option_display_courses_only), 0),
                JSON.SearchOption.create(getString(R.string.search_option_display_scores_only), 1),
                JSON.SearchOption.create(getString(R.string.search_option_display_set_only), 2))
        showOnlyOptionView.setOptions(searchOptions)
        // Each toggle adds or removes the option id and searches again at once.
        showOnlyOptionView.setOnOptionChangeListener { option, addOrRemove ->
            if (addOrRemove == AddOrRemove.ADD) {
                isSheet.add(option.id)
            } else {
                isSheet.remove(option.id)
            }
            doSearch()
        }

        purposeOptionView.setOnOptionChangeListener { option, addOrRemove ->
            if (addOrRemove == AddOrRemove.ADD) {
                levelIds.add(option.id)
            } else {
                levelIds.remove(option.id)
            }
            doSearch()
        }

        filterItemHelper.tryRefresh(realm)
        initAutoLabels()
        initSearchHistory()

        // Extras are read only after all listeners exist. KEY_IS_SHEET and KEYWORD exclude each
        // other: with the sheet extra, the keyword is not taken from the intent.
        intent?.apply {
            if (hasExtra(KEY_IS_SHEET)) {
                // The default 0 is never used here, because hasExtra was checked first.
                isSheet.add(intent.getIntExtra(KEY_IS_SHEET, 0))
                showOnlyOptionView.setSelections(isSheet)
            } else {
                keyword = intent.getStringExtra(KEYWORD) ?: ""
                searchBar.text = keyword
            }
            // A missing extra gives -1, so the filter stays off and its view is shown as
            // unselected.
            genreId = intent.getIntExtra(GENRE_ID, -1)
            if (genreId >= 0) {
                compositeFilterView.setGenreSelected(true)
            } else {
                compositeFilterView.setGenreSelected(false)
            }
            // Only stored and passed on to the search request; no view reflects it.
            motivationId = intent.getIntExtra(MOTIVATION_ID, -1)
            if (motivationId >= 0) {
            }
            instrumentId = intent.getIntExtra(INSTRUMENT_ID, -1)
            if (instrumentId >= 0) {
                compositeFilterView.setInstrumentSelected(true)
            } else {
                compositeFilterView.setInstrumentSelected(false)
            }

            // Without PRE_SEARCH the screen opens on the advanced panel and sends no request.
            if (intent.getBooleanExtra(PRE_SEARCH, false)) {
                if (intent.getBooleanExtra(SORT_BY_VIEW_COUNT, false)) {
                    // Only the field name and direction change; the Sorting object itself stays
                    // the same instance.
                    sorting.paramName = "view_count"
                    sorting.type = SortType.DESCENDING
                }
                doSearch()
            }
        }
    }

    override fun onDestroy() {
        // levels is lateinit, so this check avoids reading it if it was never assigned.
        if (::levels.isInitialized) {
            levels.removeChangeListeners()
        }
        tagResults.removeChangeListeners()
        // Closed only after the listeners on its results are removed, and before super.onDestroy.
        realm.close()
        super.onDestroy()
    }

    /**
     * Null here; the value is passed to both searchWithPage and CourseDetailActivity.createIntent.
     */
    protected open val storeId: Int?
        get() = null

    private fun openIconTypeHelp() {
        WebViewActivity.open(this, getString(R.string.link_about_icon))
    }

    private fun onProductClick(item: JSON.Product) {
        startActivity(createIntent(item))
    }

    private fun createIntent(item: JSON.Product): Intent {
        // SCORE products open the bundles screen with only the score id; every other type opens
        // course detail with score id, course id and storeId.
        return if (ProductType.SCORE == item.type)
            Intent(this, CourseBundlesActivity::class.java).apply {
                putExtra("score_id", item.scoreId)
            }
        else
            CourseDetailActivity.createIntent(this, item.scoreId, item.courseId, storeId)
    }

    /**
     * Always restarts at page 1, so a new filter or keyword replaces the current results.
     */
    private fun doSearch() {
        navigationBar.subtitleVisible = false
        advSearchPanel.visibility = View.GONE
        searchBar.hideKeyboard()
        // The keyword is recorded on every search, including searches started by filter changes.
        RLMSearchHistory.insertOrUpdate(realm, keyword)
        isFree = if (priceId < 0) null else priceId
        searchWithPage(1)
    }

    private fun searchWithPage(page: Int) {
        // The sets are copied with toList when the request is built. The subscription is bound to
        // scopeProvider through AutoDispose, and errors go to onError.
        modelRepo
                .search(keyword, motivationId, instrumentId, genreId, sorting,
                        isSheet.toList(), titleOnly, levelIds.toList(), isFree, storeId, page)
                .compose(RxUtils.singleMainAsync())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(this::onSearchResultAvailable, this::onError)
    }

    /**
     * The adapter gets the new page even when it is empty; the snackbar appears only when
     * totalPages is 0.
     */
    private fun onSearchResultAvailable(result: PaginationItems<JSON.Product>) {
        advSearchPanel.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        searchAdapter.setPaginationItems(result)
        navigationBar.subtitleVisible = true
        navigationBar.setTotalCount(result.totalEntries)
        if (result.totalPages == 0) {
            Snackbar.make(rootView, R.string.search_no_results, Snackbar.LENGTH_LONG).show()
        }
    }

    private fun onSearch(keyword: String) {
        // Sets the field directly, so doSearch does not depend on the text-change subscription
        // having seen the new text.
        this.keyword = keyword
        searchBar.text = ""
        searchBar.appendText(keyword)
        doSearch()
    }

    private fun openPricePicker() {
        val dialog = PriceFilterPicker.newInstance(priceId)
        // skip(1) drops the first value the dialog emits, so opening the picker does not start a
        // search by itself.
        dialog.selectionChanges().skip(1).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Null selections are ignored; a negative id clears the price label.
                    it?.apply {
                        priceId = it
                        if (priceId >= 0) {
                            // If no price item matches the id, the label is left unchanged, but
                            // the search below still runs.
                            val filterItem = FilterItem.findPriceItemById(this@SearchActivity, priceId)
                            filterItem?.apply {
                                compositeFilterView.setPriceSelected(name)
                            }
                        } else {
                            compositeFilterView.deselectPrice()
                        }

                        doSearch()
                    }
                }
        dialog.show(supportFragmentManager, PriceFilterPicker::class.java.simpleName)
    }

    private fun openFilterPicker(filterType: String, defaultId: Int) {
        val fragment = FilterPicker.newInstance(filterType, defaultId)
        fragment.selectionChanges()
                .filter { it == null || it != defaultId }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { id ->
                    if (filterType == "instrument") {
                        instrumentId = id
                        if (instrumentId >= 0) {
                            compositeFilterView.setInstrumentSelected(true)
                        } else {
                            compositeFilterView.setInstrumentSelected(false)
                        }
                    } else if (filterType == "genre") {
                        genreId = id
                        if (genreId >= 0) {
                            compositeFilterView.setGenreSelected(true)
                        } else {
                            compositeFilterView.setGenreSelected(false)
                        }
                    }
                    // Runs for either filter type once the matching id and view state are updated.
                    doSearch()
                }
        fragment.show(supportFragmentManager, FilterPicker::class.java.simpleName)
    }

    private fun initAutoLabels() {
        val settings = AutoLabelUISettings.Builder()
                .withMaxLabels(30)
                .withIconCross(R.drawable.cross)
                .withBackgroundResource(R.drawable.bg_blue_outline_corner_4dp)
                .withLabelsClickables(true)
                .withShowCross(false)
                .withTextColor(R.color.key_blue)
                .withTextSize(R.dimen.label_title_size)
                .withLabelPadding(R.dimen.padding_label_view)
                .build()
        autoLabelView.setSettings(settings)
        tagLoadingProgressBar.visibility = View.GONE
        // Tags are fetched on the IO scheduler and written through a separate Realm instance that
        // use closes. The labels are updated by the tagResults listener below, not by this
        // callback.
        apiManager.getSearchTags()
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe({ Realm.getDefaultInstance().use { r -> RLMSearchTag.insertOrUpdate(r, it) } },
                        {
                            ThrowableExtension.printStackTrace(it)
                            Timber.e(it.toString())
                        })
        // Each change clears and rebuilds the whole label list from the current results.
        tagResults.addChangeListener(RealmChangeListener {
            autoLabelView.clear()
            it.forEach { r ->
                autoLabelView.addLabel(r.text)
            }
        })
        // Fills the labels from tags already stored, before any network result arrives.
        tagResults.forEach { rlmSearchTag ->
            autoLabelView.addLabel(rlmSearchTag.text)
        }
        // The clicked label's view tag holds its text, which is run as a keyword search.
        autoLabelView.setOnLabelClickListener { view -> onSearch(view.tag.toString()) }
    }

    private fun initSearchHistory() {
        val results = RLMSearchHistory.findAllSorted(realm)
        // Tapping an entry searches with it; the delete callback removes that one entry from
        // Realm.
        historyRecyclerView.adapter = HistorySearchAdapter(results,
                { historyToSearch -> onSearch(historyToSearch) },
                { historyToDelete -> RLMSearchHistory.delete(realm, historyToDelete) })
        historyRecyclerView.layoutManager = LinearLayoutManager(this)
        // Deletes every stored history entry.
        clearSearchHistoryView.setOnClickListener { RLMSearchHistory.deleteAll(realm) }
    }

    private fun setPurposeOptions() {
        // Each level becomes an option with its name and id; the ids chosen end up in levelIds.
        val options = levels.map { JSON.SearchOption.create(it.name, it.id) }.toTypedArray()
        purposeOptionView.setOptions(options)
    }

    companion object {
        /**
         * Intent extra keys read in onCreate.
         */
        private const val KEY_IS_SHEET = "is_sheet"
        private const val KEYWORD = "keyword"
        private const val INSTRUMENT_ID = "instrument_id"
        private const val GENRE_ID = "genre_id"
        private const val PRE_SEARCH = "pre_search"
        private const val SORT_BY_VIEW_COUNT = "sort_by_view_count"
        private const val MOTIVATION_ID = "motivation_id"

        @JvmStatic
        fun openWithInstrumentId(activity: Activity, instrumentId: Int) {
            activity.startActivity(Intent(activity, SearchActivity::class.java).apply {
                putExtra(INSTRUMENT_ID, instrumentId)
                putExtra(PRE_SEARCH, true)
            })
        }

        @JvmStatic
        fun openWithKeyword(activity: Activity, keyword: String) {
            activity.startActivity(Intent(activity, SearchActivity::class.java).apply {
                putExtra(KEYWORD, keyword)
                putExtra(PRE_SEARCH, true)
            })
        }

        @JvmStatic
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, SearchActivity::class.java))
        }

        @JvmStatic
        fun openSet(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java).apply {
                // Value 2 is the "set only" option id in showOnlyOptionView.
                putExtra(KEY_IS_SHEET, 2)
                putExtra(PRE_SEARCH, true)
            })
        }

        @JvmStatic
        fun openAllCourses(ctx: Context) {
            val intent = getAllCoursesIntent()
            intent.setClass(ctx, SearchActivity::class.java)
            ctx.startActivity(intent)
        }

        @JvmStatic
        fun openHotCourses(ctx: Context) {
            val intent = getAllCoursesIntent()
            intent.putExtra(SORT_BY_VIEW_COUNT, true)
            intent.setClass(ctx, SearchActivity::class.java)
            ctx.startActivity(intent)
        }

        @JvmStatic
        fun getAllCoursesIntent(): Intent {
            val intent = Intent()
            intent.putExtra(KEY_IS_SHEET, 0)
            intent.putExtra(PRE_SEARCH, true)
            return intent
        }

        @JvmStatic
        fun openAllSheets(activity: Activity) {
            val intent = getAllSheetsIntent()
            intent.setClass(activity, SearchActivity::class.java)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun getAllSheetsIntent(): Intent {
            val intent = Intent()
            intent.putExtra(KEY_IS_SHEET, 1)
            intent.putExtra(PRE_SEARCH, true)
            return intent
        }
    }

    /**
     * Ignores a null result; otherwise it rebuilds the options from the levels field, not from the
     * element passed in.
     */
    inner class LevelChangeListener : RealmChangeListener<RealmResults<FilterItem>> {
        override fun onChange(element: RealmResults<FilterItem>?) {
            element?.apply {
                setPurposeOptions()
            }
        }
    }
}
