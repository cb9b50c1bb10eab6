/*
 * Shows a paged list of learning products for one user: the logged-in user's own list when created
 * by mine(), or another user's list by uid. Online pages come from apiManager.getLearningProducts,
 * ordered by two sort subjects, of which each click leaves at most one active. In own mode, an
 * offline switch from MainViewModel replaces the server list with downloaded OfflineProduct rows
 * from Realm, shown as a single page. Both paths end in setPaginationItems. isLoading keeps
 * requests from overlapping, and the Realm instance and results opened for offline mode are
 * released in onDestroyView.
 */
package com.lanmeto.music2gather.fragments.my

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.B1DetailActivity
import com.lanmeto.music2gather.activities.BaseActivity
import com.lanmeto.music2gather.activities.UserContentActivity
import com.lanmeto.music2gather.adpater.MyLearningAdapter
import com.lanmeto.music2gather.data.api.model.JSON.Pagination
import com.lanmeto.music2gather.data.api.model.JSON.Product
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.Publisher
import com.lanmeto.music2gather.data.event.AuthChanged
import com.lanmeto.music2gather.data.store.OfflineProduct
import com.lanmeto.music2gather.fragments.BaseFragment
import com.lanmeto.music2gather.options.DownloadStatus
import com.lanmeto.music2gather.options.SortType
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.viewmodels.MainViewModel
import com.jakewharton.rxbinding.view.RxView

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

import kotlinx.android.synthetic.main.fragment_my_learning.*

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.subjects.BehaviorSubject

import timber.log.Timber

/**
 * Build it through newInstance or mine so the arguments exist; without them isMine is false and
 * uid falls back to 0.
 */
class MyLearningFragment : BaseFragment() {

    /**
     * Set when a request starts and cleared on result, error or unsubscribe; while it is true,
     * loadPage drops calls, so a load-more and a refresh cannot overlap.
     */
    private var isLoading = false
    private lateinit var learningAdapter: MyLearningAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * When true, refresh only stops the spinner and updateOfflineProducts is allowed to replace
     * the list.
     */
    private var offlineActivated = false
    /**
     * Held so the change listener can be removed before the results are replaced or the Realm is
     * closed.
     */
    private var offlineProducts: RealmResults<OfflineProduct>? = null
    /**
     * Opened lazily on the first switch to offline, then reused; closed in onDestroyView.
     */
    private var offlineRealm: Realm? = null
    /**
     * Defaults are view NONE and purchase DESCENDING; own mode switches them to view DESCENDING
     * and purchase NONE at startup.
     */
    private val viewTimeSortSubject: BehaviorSubject<SortType> = BehaviorSubject.create(SortType.NONE)
    private val purchaseTimeSortSubject: BehaviorSubject<SortType> = BehaviorSubject.create(SortType.DESCENDING)
    private val offlineProductsChangeListener = OfflineProductsChangeListener()
    /**
     * Starts at 0; totalEntriesChanges drops repeats, so two pages that both report 40 entries
     * emit 40 once.
     */
    private val totalEntriesSubject: BehaviorSubject<Int> = BehaviorSubject.create(0)

    private val isMine: Boolean
        get() = arguments?.getBoolean("is_mine", false) ?: false

    /**
     * Own mode reads the logged-in uid from prefs on every access; otherwise the argument is used,
     * or 0 if it is missing.
     */
    private val uid: Int
        get() = if (isMine) {
            prefsHelper.getUid()
        } else {
            arguments?.getInt("uid", 0) ?: 0
        }

    fun totalEntriesChanges(): Observable<Int> = totalEntriesSubject.distinctUntilChanged()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_learning, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.isLoading = false

        this.linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = this.linearLayoutManager
        // The last callback lets the adapter ask for a further page by number, which goes through
        // loadPage and its isLoading guard.
        this.learningAdapter = MyLearningAdapter.createPublisherAvatar(
                prefsHelper,
                recyclerView,
                { onItemClick(it) },
                { onPublisherClick(it) },
                { onDownloadClick(it) },
                { loadPage(it) }
        )
        recyclerView.adapter = this.learningAdapter

        // Only a LOGIN event reacts; any other AuthChanged value leaves the list as it is.
        userCenter.authChanged()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onAuthChanged(it) }

        // Becoming premium reloads from page 1; a false value is ignored.
        userCenter.premiumMemberChanges()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { if (it) refresh() }

        swipeRefreshLayout.setOnRefreshListener { refresh() }

        // Hidden for other users' lists; only own mode shows the sort controls.
        sortingContainer.visibility = View.GONE

        if (isMine) {
            sortingContainer.visibility = View.VISIBLE
            // These values are in place before combineLatest subscribes below; both subjects
            // already hold values, so that subscription fires at once and triggers the first load.
            viewTimeSortSubject.onNext(SortType.DESCENDING)
            purchaseTimeSortSubject.onNext(SortType.NONE)

            RxView.clicks(viewSortView)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onViewSortClick() }

            RxView.clicks(purchaseSortView)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onPurchaseSortClick() }

            val viewSort = viewTimeSortSubject.distinctUntilChanged()
            val purchaseSort = purchaseTimeSortSubject.distinctUntilChanged()

            viewSort.compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { viewSortView.setSortType(it) }
            purchaseSort.compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { purchaseSortView.setSortType(it) }

            // Reload whenever either sort order changes
            Observable.combineLatest(viewSort, purchaseSort,
                    Func2<SortType, SortType, Void?> { _, _ -> null })
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        refresh()
                    }

            // Only own mode follows offline changes; null values are skipped.
            ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
                    .subscribeOfflineChanges(this) {
                        it?.let { offline ->
                            setOffline(offline)
                        }
                    }
        }
    }

    override fun onDestroyView() {
        // The listener is removed before the Realm is closed, so no callback arrives for a closed
        // instance.
        offlineProducts?.removeChangeListener(offlineProductsChangeListener)
        offlineProducts = null
        offlineRealm?.close()
        offlineRealm = null
        super.onDestroyView()
    }

    /**
     * Going offline queries rows for the logged-in uid whose status is not INIT, sorted by
     * progress, and re-renders on every change. Going online reloads page 1 from the server.
     */
    private fun setOffline(offline: Boolean) {
        Timber.d("setOffline:%s", offline.toString())
        offlineActivated = offline
        if (offline) {
            sortingContainer.visibility = View.GONE
            // Detaches from the previous results so they stop calling updateOfflineProducts after
            // being replaced.
            offlineProducts?.removeChangeListener(offlineProductsChangeListener)
            if (offlineRealm == null) {
                offlineRealm = Realm.getDefaultInstance()
            }
            offlineProducts = offlineRealm!!.where(OfflineProduct::class.java)
                    .equalTo("users.id", prefsHelper.getUid())
                    .notEqualTo("status", DownloadStatus.INIT.getName())
                    .findAllSorted("progress")
            offlineProducts!!.addChangeListener(offlineProductsChangeListener)
            updateOfflineProducts(offlineProducts!!)
        } else {
            sortingContainer.visibility = View.VISIBLE

            loadPage(1)
        }
    }

    /**
     * Clears the purchase sort, then cycles the view sort: NONE goes to DESCENDING, DESCENDING to
     * ASCENDING, and ASCENDING to DESCENDING.
     */
    private fun onViewSortClick() {
        purchaseTimeSortSubject.onNext(SortType.NONE)
        viewTimeSortSubject.onNext(activateSortType(viewTimeSortSubject.value))
    }

    /**
     * Same cycle as the view sort, but for purchase time, after clearing the view sort.
     */
    private fun onPurchaseSortClick() {
        viewTimeSortSubject.onNext(SortType.NONE)
        purchaseTimeSortSubject.onNext(activateSortType(purchaseTimeSortSubject.value))
    }

    private fun onAuthChanged(authChanged: AuthChanged) {
        if (AuthChanged.LOGIN == authChanged) {
            recyclerView.visibility = View.VISIBLE
            refresh()
        }
    }

    /**
     * Offline, there is nothing to fetch, because the Realm listener already keeps the list
     * current; only the spinner is stopped.
     */
    private fun refresh() {
        Timber.d("refresh")

        if (!offlineActivated) {
            loadPage(1)
        } else {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun setPaginationItems(paginationItems: PaginationItems<Product>) {
        // Empty only when there is at most one page and it has no items, for example page 1 of 1
        // with 0 items.
        if (paginationItems.totalPages <= 1 && paginationItems.items.isEmpty()) {
            emptyContentView.visibility = View.VISIBLE
        } else {
            emptyContentView.visibility = View.GONE
        }

        if (isMine) {
            // A first page in own mode scrolls back to the top, so a re-sort or a refresh starts
            // at the first row.
            if (paginationItems.page == 1) {
                linearLayoutManager.scrollToPositionWithOffset(0, 0)
            }
            // Download controls are enabled only in own mode and only when prefs allow downloads.
            learningAdapter.setDownloadableAndUid(prefsHelper.isDownloadable(), prefsHelper.getUid())
        } else {
            learningAdapter.setDownloadableAndUid(false, prefsHelper.getUid())
        }

        learningAdapter.setPaginationItems(paginationItems)

        totalEntriesSubject.onNext(paginationItems.totalEntries)

        // Cleared here as well, so the offline path, which never passes through loadPage, leaves
        // the flag false too.
        isLoading = false
    }

    private fun onItemClick(product: Product) {
        runWithInternetConnection {
            B1DetailActivity.open(it, product)
        }
    }

    private fun onPublisherClick(publisher: Publisher) {
        runWithInternetConnection {
            UserContentActivity.openWithUid(it, publisher.uid)
        }
    }

    private fun onDownloadClick(product: Product) {
        // Downloads need a BaseActivity host; with any other host, or none, the click does
        // nothing.
        val activity = this.activity ?: return
        if (activity !is BaseActivity) {
            return
        }

        // A short-lived Realm is used to create or update the OfflineProduct record before the
        // activity starts the download, and it is closed right after.
        val realm = Realm.getDefaultInstance()
        val offlineProduct = OfflineProduct.findOrCreate(realm, product)
        offlineProduct.syncWith(realm, product)
        realm.close()

        activity.onDownloadableClick(product.type, product.scoreId, product.courseId)
    }

    /**
     * Page 1 shows the refresh spinner; higher pages are load-more requests. When the user is not
     * logged in, the call only logs, and isLoading stays unchanged.
     */
    private fun loadPage(page: Int) {
        if (isLoading) {
            Timber.e("Failed to load page:%d, isLoading is true", page)
            return
        }

        if (userCenter.isLoggedIn) {
            if (page == 1) {
                swipeRefreshLayout.isRefreshing = true
            }
            isLoading = true
            // Both sort values are read at request time, so the request uses whatever the subjects
            // hold when loadPage runs.
            apiManager.getLearningProducts(
                    uid,
                    purchaseTimeSortSubject.value,
                    viewTimeSortSubject.value,
                    page)
                    .compose(bindToLifecycle())
                    .compose(RxUtils.mainAsync())
                    .doOnNext {
                        swipeRefreshLayout.isRefreshing = false
                        isLoading = false
                    }
                    .doOnUnsubscribe {
                        isLoading = false
                    }
                    .doOnError {
                        swipeRefreshLayout.isRefreshing = false
                        isLoading = false
                    }
                    .subscribe(
                            {
                                setPaginationItems(it)
                            },
                            {
                                onError(it)
                            })
        } else {
            Timber.e("Failed to load privileges, not logged in")
        }
    }

    /**
     * Wraps every offline row as a Product in one page whose entry count is the row count, so 3
     * rows give a pagination of 3 entries. Results that arrive after offline mode is turned off
     * are ignored.
     */
    private fun updateOfflineProducts(results: RealmResults<OfflineProduct>) {
        if (!offlineActivated) {
            return
        }
        val products = mutableListOf<Product>()
        results.iterator().forEach {
            products.add(Product.valueOf(it))
        }
        setPaginationItems(
                PaginationItems(
                    Pagination.createWithEntryCount(products.size),
                    products))
    }

    /**
     * An inner class so it can reach the fragment; a single instance is kept so that
     * removeChangeListener can find the same object again.
     */
    private inner class OfflineProductsChangeListener : RealmChangeListener<RealmResults<OfflineProduct>> {
        override fun onChange(results: RealmResults<OfflineProduct>) {
            updateOfflineProducts(results)
        }

    }

    companion object {

        /**
         * Other user's list: downloads are disabled and sorting stays hidden.
         */
        fun newInstance(uid: Int): MyLearningFragment {
            val args = Bundle()
            args.putInt("uid", uid)
            args.putBoolean("is_mine", false)
            val fragment = MyLearningFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Own list: the uid comes from prefs, and sorting and offline mode are enabled.
         */
        fun mine(): MyLearningFragment {
            val args = Bundle()
            args.putBoolean("is_mine", true)
            val fragment = MyLearningFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Only NONE and ASCENDING lead to DESCENDING; anything else, in practice DESCENDING, leads
         * to ASCENDING.
         */
        private fun activateSortType(type: SortType): SortType {
            return if (SortType.NONE == type) {
                SortType.DESCENDING
            } else if (SortType.ASCENDING == type) {
                SortType.DESCENDING
            } else {
                SortType.ASCENDING
            }
        }
    }
}
