/*
 * Builds the home dashboard: a looping image banner plus horizontal lists of new and trending
 * courses, new sheets, new teachers, in-shop items, instruments and editor picks. Nearly every tap
 * goes through runWithInternetConnection, which hands a context to the lambda that opens the next
 * screen. Data arrives through refresh, which runs whenever the shared MainViewModel's
 * bottomTabIndex emits and whenever connectivity comes back. refresh fetches the dashboard from
 * modelRepo, holds the splash for a minimum time, and then calls setDashboard, which pushes each
 * section into its adapter and starts the banner turning. isLoading stops requests from
 * overlapping, and dataLoaded decides whether a mock dashboard fills the screen when the
 * connection drops.
 */
package com.lanmeto.music2gather.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.B1DetailActivity
import com.lanmeto.music2gather.activities.BuyCoinsActivity
import com.lanmeto.music2gather.activities.CourseDetailActivity
import com.lanmeto.music2gather.activities.EditorChoiceActivity
import com.lanmeto.music2gather.activities.EditorChoiceDetailActivity
import com.lanmeto.music2gather.activities.MainActivity
import com.lanmeto.music2gather.activities.NU1Activity
import com.lanmeto.music2gather.activities.TeachersActivity
import com.lanmeto.music2gather.activities.UserContentActivity
import com.lanmeto.music2gather.adpater.EditorChoiceAdapter
import com.lanmeto.music2gather.adpater.InstrumentAdapter
import com.lanmeto.music2gather.adpater.M0BundleAdapter
import com.lanmeto.music2gather.adpater.M0SheetAdapter
import com.lanmeto.music2gather.adpater.M0ShopAdapter
import com.lanmeto.music2gather.adpater.M0TeacherAdapter
import com.lanmeto.music2gather.data.api.model.Dashboard
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.Publisher
import com.lanmeto.music2gather.helper.ActivityHelper
import com.lanmeto.music2gather.options.TeacherType
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.view.activities.InShopListActivity
import com.lanmeto.music2gather.view.activities.SearchActivity
import com.lanmeto.music2gather.viewmodels.MainViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.uber.autodispose.AutoDispose

import kotlinx.android.synthetic.main.cell_banner.view.*
import kotlinx.android.synthetic.main.fragment_dashboard.*
import kotlinx.android.synthetic.main.fragment_dashboard.view.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity

import rx.functions.Action0
import rx.functions.Action1

class DashboardFragment : BaseFragment() {
    /**
     * Changed only through setLoading. While it is true, refresh returns at once, so a second tab
     * change during a fetch does not start another request.
     */
    private var isLoading: Boolean = false
    /**
     * Set by every setDashboard call, the mock one included, and never cleared. The mock dashboard
     * is therefore installed at most once, and only before any real data has arrived.
     */
    private var dataLoaded: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.navigationBar.setRightAction {
            openSearch()
        }
        // A logged-in user is sent to the coin purchase screen. Anyone else gets the cancelable
        // login alert instead.
        view.navigationBar.setLeftAction(Action0 {
            runWithInternetConnection {
                if (userCenter.isLoggedIn) {
                    BuyCoinsActivity.open(it)
                } else {
                    userCenter.presentCancelableLoginAlert(it)
                }
            }
        })

        view.instrumentRecyclerView.run {
            layoutManager = createHorizontalLinearLayoutManager()
            adapter =  instrumentAdapter
        }

        // Both course adapters are lateinit and are only built here. A call to setDashboard before
        // onViewCreated would throw UninitializedPropertyAccessException.
        newCoursesAdapter = M0BundleAdapter(
                Action1 { onProductClicked(it) },
                Action1 { onPublisherClick(it) })
        view.recyclerNewCoursesView.run {
            layoutManager = createHorizontalLinearLayoutManager()
            adapter = newCoursesAdapter
        }

        view.newCoursesTitleBar.setOnViewAllListener {
            runWithInternetConnection {
                SearchActivity.openAllCourses(it)
            }
        }
        trendingCourseAdapter = M0BundleAdapter(
            Action1 { onProductClicked(it) },
            Action1 { onPublisherClick(it) })
        view.recyclerTrendingCoursesView.run {
            layoutManager = createHorizontalLinearLayoutManager()
            adapter = trendingCourseAdapter
        }

        view.trendingCoursesTitleBar.setOnViewAllListener {
            runWithInternetConnection {
                SearchActivity.openHotCourses(it)
            }
        }

        view.newScoresRecyclerView.run {
            layoutManager = createHorizontalLinearLayoutManager()
            adapter = newSheetAdapter
        }
        view.newScoresTitleBar.setOnViewAllListener {
            runWithInternetConnection {
                SearchActivity.openAllSheets(it)
            }
        }

        view.setSeriesView.setOnClickListener {
            runWithInternetConnection {
                SearchActivity.openSet(it)
            }
        }
        view.trendingInstructorsView.setOnClickListener {
            runWithInternetConnection {
                startActivity<TeachersActivity>("type" to TeacherType.POPULAR.value)
            }
        }

        view.newTeacherRecyclerView.run {
            layoutManager = createHorizontalLinearLayoutManager()
            adapter = newTeacherAdapter
            // The click callback is assigned after construction, because M0TeacherAdapter is built
            // with no arguments.
            newTeacherAdapter.onItemClicked = { user ->
                runWithInternetConnection {
                    UserContentActivity.openWithUid(it, user.id)
                }
            }
        }
        view.newTeachersTitleBar.setOnViewAllListener {
            runWithInternetConnection {
                startActivity<TeachersActivity>("type" to TeacherType.NEW.value)
            }
        }

        view.inShopRecyclerView.run {
            layoutManager = createHorizontalLinearLayoutManager()
            adapter = inShopAdapter
        }
        view.inShopsTitleBar.setOnViewAllListener {
            runWithInternetConnection {
                startActivity<InShopListActivity>()
            }
        }

        view.promotionTitleBar.setOnViewAllListener {
            runWithInternetConnection {
                startActivity<EditorChoiceActivity>()
            }
        }

        view.promotionRecyclerView.run {
            layoutManager = createHorizontalLinearLayoutManager()
            adapter = editorChoiceAdapter
        }

        // The view model is scoped to the activity, so every fragment in MainActivity shares the
        // same bottomTabIndex. Every emitted index, whatever its value, triggers refresh. LiveData
        // also replays the latest value once this observer is active, which can cause a refresh as
        // soon as the fragment starts.
        activity?.let { activity ->
            val viewModel = ViewModelProviders.of(activity).get(MainViewModel::class.java)
            viewModel.bottomTabIndex.observe(this, Observer<Int> { index ->
                refresh()
            })
        }
    }

    /**
     * A new BannerAdapter replaces the old one on every call. The pager starts in the middle of
     * the virtual range so the user can swipe both ways. For example, 4 banners give a count of
     * 1200, so the start index is 600, and 600 % 4 = 0 selects the first banner. count / 2 is
     * always realCount * 150, so the start is always the first banner.
     */
    private fun setBannerAdapter(bannerItems: List<JSON.BannerItem>) {
        val bannerAdapter = BannerAdapter(Action1 { item ->
            runWithInternetConnection {
                ActivityHelper.openUri(it, item.link)
            }
        })
        bannerViewPager.adapter = bannerAdapter
        bannerAdapter.setBanners(bannerItems)
        val index = bannerAdapter.count / 2
        bannerViewPager.currentItem = index
    }

    private fun createHorizontalLinearLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * These adapters are created when the fragment is constructed. Their lambdas only run on a
     * click, after the fragment is attached.
     */
    private val newTeacherAdapter: M0TeacherAdapter = M0TeacherAdapter()
    private val instrumentAdapter = InstrumentAdapter { instrument ->
        runWithInternetConnection {
            SearchActivity.openWithInstrumentId(it, instrument.id)
        }
    }
    private val editorChoiceAdapter: EditorChoiceAdapter = EditorChoiceAdapter { editorChoice ->
        runWithInternetConnection {
            EditorChoiceDetailActivity.open(it, editorChoice)
        }
    }

    private val inShopAdapter = M0ShopAdapter { inShop ->
        runWithInternetConnection { context->
            NU1Activity.open(context, inShop.id)
        }
    }

    private lateinit var newCoursesAdapter: M0BundleAdapter
    private lateinit var trendingCourseAdapter: M0BundleAdapter
    private val newSheetAdapter = M0SheetAdapter({ product ->
        runWithInternetConnection { context ->
            CourseDetailActivity.open(context, product.scoreId, product.courseId, null)
        }
    }, { publisher ->
        runWithInternetConnection { context ->
            UserContentActivity.openWithUid(context, publisher.uid)
        }
    })

    inner class BannerAdapter(private val itemClicked: Action1<JSON.BannerItem>)
        : PagerAdapter(), View.OnClickListener {
        private var banners: List<JSON.BannerItem> = ArrayList()
        // Banners are repeated so the pager can keep scrolling in both directions
        private val multipleCount = 300

        fun setBanners(bannerItems: List<JSON.BannerItem>) {
            this.banners = bannerItems
            notifyDataSetChanged()
        }

        // The virtual page count is realCount * multipleCount. With no banners this is 0, so the
        // pager never asks instantiateItem for a page from an empty list.
        override fun getCount(): Int {
            return realCount * multipleCount
        }

        // Maps a virtual pager position to an index in banners. For example, position 601 with 4
        // banners maps to 1. The zero check avoids a division by zero before any banners are set.
        private fun toRealPosition(position: Int): Int {
            val realCount = realCount
            return if (realCount == 0) {
                0
            } else {
                position % realCount
            }
        }

        // Computed on every read, so it always follows the list most recently passed to
        // setBanners.
        private val realCount: Int
            get() = banners.count()

        // instantiateItem returns the page view itself as its key, so a reference comparison is
        // enough here.
        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = LayoutInflater.from(container.context).inflate(R.layout.cell_banner, container, false)

            val realPosition = toRealPosition(position)
            val imgView = itemView.image_view
            val item = banners[realPosition]

            // Each image is requested at a fixed 230 x 130 dip size and shows the default cover
            // until it loads.
            Glide.with(container.context)
                    .load(item.image)
                    .apply(RequestOptions().override(activity.dip(230), activity.dip(130)).placeholder(R.drawable.img_cover_defaul_hi))
                    .into(imgView)

            // The tag stores the real index rather than the virtual position. onClick can then
            // find the banner without knowing which repetition was tapped.
            imgView.setTag(R.id.tag, realPosition)
            imgView.setOnClickListener(this)

            container.addView(itemView)

            // The label shows the real index but is always hidden.
            itemView.debugTextView.run {
                text = realPosition.toString()
                visibility = View.GONE
            }
            return itemView
        }

        // Pages are built fresh in instantiateItem and not reused, so the view is simply removed.
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        // Reads the index stored by instantiateItem and looks it up in this adapter's current
        // banners list.
        override fun onClick(v: View) {
            val position = v.getTag(R.id.tag) as Int
            itemClicked.call(banners[position])
        }
    }

    /**
     * The single place that changes isLoading, so the flag and the loading indicator always move
     * together.
     */
    private fun setLoading(loading: Boolean) {
        isLoading = loading

        if (isLoading) {
            loadingView.show()
        } else {
            loadingView.hide()
        }
    }

    /**
     * Does nothing while a request is already running. Otherwise it shows the loader and fetches
     * the dashboard.
     */
    private fun refresh() {
        if (isLoading) {
            return
        }

        setLoading(true)

        // The splash stays up for at least minimumSplash after the request starts. A reply after
        // 1200 ms gives a delay of 1800, and a reply after 4000 ms gives 0.
        val startTime = System.currentTimeMillis()
        val minimumSplash: Long = 3000
        // Requires the host to be MainActivity. The cast throws otherwise.
        val mainActivity = activity as MainActivity
        // When AutoDispose disposes the subscription because the scope ends, doOnDispose clears
        // isLoading. Without that, a later refresh would be blocked forever.
        modelRepo.getDashboard()
            .compose(RxUtils.singleMainAsync())
            .doOnDispose{
                setLoading(false)
            }
            .`as`(AutoDispose.autoDisposable<Dashboard>(scopeProvider))
            .subscribe({
                val elapsed = System.currentTimeMillis() - startTime
                // Keep the splash visible for the remaining part of the minimum time
                val splashDelay = if (elapsed > minimumSplash) 0L else minimumSplash - elapsed
                mainActivity.dismissSplash(splashDelay)
                setDashboard(it)
                setLoading(false)
            }, {
                // On failure the splash is dismissed at once, and loading is cleared before
                // onError runs.
                setLoading(false)
                mainActivity.dismissSplash(0)
                onError(it)
            })
    }

    /**
     * Fills every section from one Dashboard, and is used for both real and mock data.
     */
    private fun setDashboard(dashboard: Dashboard) {
        setBannerAdapter(dashboard.bannerItems)
        newCoursesAdapter.setProducts(dashboard.newCourses)
        trendingCourseAdapter.setProducts(dashboard.courses)
        newTeacherAdapter.teachers = dashboard.newTeachers
        dataLoaded = true
        instrumentAdapter.setInstruments(dashboard.instruments)
        editorChoiceAdapter.setItems(dashboard.editorChoices)
        newSheetAdapter.setItems(dashboard.sheets)

        val inShops = dashboard.inShops
        // When inShops is empty, the adapter keeps whatever it held before and only the container
        // is hidden.
        if (!inShops.isEmpty()) {
            inShopAdapter.setItems(inShops)
            inShopContainer.visibility = View.VISIBLE
        } else {
            inShopContainer.visibility = View.GONE
        }

        // Called on every load. It is paired with stopTurning in onPause.
        bannerViewPager.startTurning(5000)
    }

    /**
     * When the connection returns, the no-network view is hidden and the dashboard reloads. When
     * it is lost, the splash is dismissed right away so the user is not stuck behind it.
     */
    override fun onInternetConnectionChanged(hasConnection: Boolean) {
        if (hasConnection) {
            noNetworkView.visibility = View.GONE
            refresh()
        } else {
            noNetworkView.visibility = View.VISIBLE
            (activity as MainActivity).dismissSplash(0)
            // The mock data is only a placeholder for a screen that has never loaded. Real data
            // that is already shown is left in place.
            if (!dataLoaded) {
                val dashboard = Dashboard.createMock()
                setDashboard(dashboard)
            }
        }
    }

    /**
     * Turning stops before super.onPause, so the pager does not keep flipping while the fragment
     * is not in the foreground.
     */
    override fun onPause() {
        bannerViewPager.stopTurning()

        super.onPause()
    }

    private fun onPublisherClick(publisher: Publisher) {
        runWithInternetConnection {
            UserContentActivity.openWithUid(it, publisher.uid)
        }
    }

    /**
     * Unlike the other handlers, this checks hasConnection itself and shows a short toast when
     * offline. If the fragment has no activity, it does nothing.
     */
    private fun onProductClicked(product: JSON.Product) {
        if (hasConnection) {
            activity?.let {
                B1DetailActivity.open(it, product)
            }
        } else {
            Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }

    private fun openSearch() {
        runWithInternetConnection {
            SearchActivity.open(it)
        }
    }
}
