/*
 * Builds the "My" screen: a swipe-locked pager with four tab pages for learnings, contents,
 * account and notifications, under a navigation bar with count, search, offline and edit controls.
 * The pager's page listener pushes each selected position into tabPositionSubject, and streams
 * derived from it show or hide the navigation bar controls. Page totals travel from the child
 * fragments into subjects and on to the navigation bar count. Tab taps go through onTabClick,
 * which asks logged-out users to sign in before they can open tabs 0, 1 or 3. The adapter must be
 * built after the view exists, because its init reads the navigation bar from the view, and before
 * the tab loop, which takes its custom tab views.
 */
package com.lanmeto.music2gather.fragments.my

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.MembershipActivity
import com.lanmeto.music2gather.activities.OfflineListActivity
import com.lanmeto.music2gather.activities.SignInActivity
import com.lanmeto.music2gather.data.event.AuthChanged
import com.lanmeto.music2gather.data.event.HeaderVisibility
import com.lanmeto.music2gather.data.event.OpenNotification
import com.lanmeto.music2gather.fragments.BaseFragment
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.LockableViewPager
import com.lanmeto.music2gather.ui.MyNavigationBar
import com.lanmeto.music2gather.viewmodels.MainViewModel
import com.lanmeto.music2gather.viewmodels.MyViewModel
import com.lanmeto.music2gather.view.activities.SearchActivity

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.subjects.PublishSubject

import timber.log.Timber

class MyFragment : BaseFragment() {

    /**
     * One listener instance is kept, so that onDestroy removes the same object that onViewCreated
     * added.
     */
    private val pageChangeListener = PageChangeListener()
    /**
     * PublishSubject does not replay values, so every stream derived from it is subscribed before
     * the seeding onNext(0) near the end of onViewCreated.
     */
    private val tabPositionSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * Fed by the Adapter with MyLearningFragment's total entries, then combined with the tab
     * position to drive the navigation bar count.
     */
    internal val totalRedeemsSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * Fed by the Adapter through MyContentFragment's total-entries callback.
     */
    internal val totalPublicationsSubject: PublishSubject<Int> = PublishSubject.create()

    /**
     * Assigned in onViewCreated before the tab loop. Any earlier access throws, because the
     * property is lateinit.
     */
    private lateinit var adapter: Adapter

    /**
     * Last header state that was posted, so HeaderVisibility is sent only when the state changes,
     * not on every offset callback.
     */
    private var appBarVisible: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Edit clicks open the offline list. The subscription ends with the lifecycle binding.
        this.view!!.findViewById<MyNavigationBar>(R.id.navigationBar).editClicks()
                .compose(this.bindToLifecycle<Void>())
                .subscribe { this.openOfflineList() }

        this.view!!.findViewById<MyNavigationBar>(R.id.navigationBar).searchClicks()
                .compose(this.bindToLifecycle<Void>())
                .subscribe { openSearch() }

        // Report header visibility once the app bar is collapsed past half its height
        this.view!!.findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener { appBarLayout, i ->
            val value = (appBarLayout.height / 2).toFloat()

            // The offset is zero when the bar is fully expanded and negative as it collapses, so
            // its absolute value is used. For a bar 200 px tall the threshold is 100: an offset of
            // -40 posts VISIBLE and an offset of -120 posts INVISIBLE.
            if (Math.abs(i) < value) {
                if (!appBarVisible) {
                    appBarVisible = true
                    rxBus.post(HeaderVisibility.VISIBLE)
                }
            } else {
                if (appBarVisible) {
                    appBarVisible = false
                    rxBus.post(HeaderVisibility.INVISIBLE)
                }
            }
        }

        val fragmentManager = childFragmentManager
        // Uses childFragmentManager, so the adapter's init can find pages that were restored under
        // their pager tags and reuse them.
        adapter = Adapter(fragmentManager)

        this.view!!.findViewById<LockableViewPager>(R.id.viewPager).adapter = adapter
        // With swiping locked, the page changes only through tab taps, an OpenNotification event
        // or a logout.
        this.view!!.findViewById<LockableViewPager>(R.id.viewPager).setSwipeLocked(true)

        // The range 0..3 is inclusive, which gives four tabs. This matches getCount and the four
        // custom views the adapter created in its init.
        for (i in 0..3) {
            this.view!!.findViewById<TabLayout>(R.id.tabLayout).addTab(this.view!!.findViewById<TabLayout>(R.id.tabLayout).newTab())
            val tabAt = this.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!
            tabAt.customView = adapter.getCustomTabView(i)

            // Route tab clicks through onTabClick so tabs can require a login
            tabAt.customView?.let { customView ->
                val parent = customView.parent as View
                // The tab index is stored on the tab's parent view and read back in the click
                // listener, so each listener sends its own index to onTabClick.
                parent.setTag(R.id.tag, i)
                parent.setOnClickListener { view -> this.onTabClick(view.getTag(R.id.tag) as Int) }
            }
        }

        // Besides feeding tabPositionSubject, the listener selects the matching tab, so the tab
        // strip follows page changes that the code makes.
        this.view!!.findViewById<LockableViewPager>(R.id.viewPager).addOnPageChangeListener(pageChangeListener)

        this.view!!.findViewById<MyNavigationBar>(R.id.navigationBar).setTotalCountVisible(true)
        // The count starts at 0 until the first redeem total arrives.
        this.view!!.findViewById<MyNavigationBar>(R.id.navigationBar).setTotalCount(0)

        notificationChanges()
                .compose(this.bindToLifecycle<Boolean>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Index 3 is the notifications tab, whose badge follows the
                            // notification state. Errors are ignored.
                            this@MyFragment.adapter.setNewsBadgeVisible(3, it)
                        },
                        { }
                )

        // Only logout is handled. It moves the pager to page 2, the one tab a logged-out user may
        // open.
        userCenter.authChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle<AuthChanged>())
                .subscribe(
                    ::onAuthChanged,
                    RxUtils.silentError())

        rxBus.subscribe(OpenNotification::class.java)
                .compose(bindToLifecycle<OpenNotification>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Mirrors onTabClick: the notifications page is opened only for a logged-in
                    // user.
                    if (userCenter.isLoggedIn) {
                        this.view!!.findViewById<LockableViewPager>(R.id.viewPager).currentItem = 3
                    }
                }

        // Emits only after position 0 has been seen and a total has arrived. The last 0 is kept,
        // so later totals still set the count while another tab is showing. On those tabs the
        // stream below hides the count.
        Observable.combineLatest(
                tabPositionSubject.asObservable().filter { integer -> integer != null && integer == 0 },
                totalRedeemsSubject.asObservable(), Func2<Int, Int, Int> { _, totalRedeems -> totalRedeems })
                .compose(this.bindToLifecycle<Int>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { integer ->
                    val navigationBar = this.view!!.findViewById<MyNavigationBar>(R.id.navigationBar)
                    navigationBar.setTotalCount(integer!!)
                }

        // share() lets the three mappings below use a single subscription to the subject.
        val publishedObservable = tabPositionSubject.asObservable().share()

        // The count is visible only on tab 0, because position < 1.
        publishedObservable.map { position -> position < 1 }
                .compose(this.bindToLifecycle<Boolean>())
                .subscribe { visible ->
                    this.view!!.findViewById<MyNavigationBar>(R.id.navigationBar).setTotalCountVisible(visible)
                }

        // Offline access is shown only on tab 0.
        publishedObservable.map { position -> position != null && position == 0 }
                .compose(this.bindToLifecycle<Boolean>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { visible -> this.view!!.findViewById<MyNavigationBar>(R.id.navigationBar).setOfflineAccessVisible(visible) }

        // Search is shown on tabs 0 and 1, because position < 2.
        publishedObservable.map { position -> position < 2 }
                .compose(this.bindToLifecycle<Boolean>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { visible -> this.view!!.findViewById<MyNavigationBar>(R.id.navigationBar).setSearchVisible(visible) }

        // Seeds the initial state. For position 0, the count, offline access and search are all
        // shown.
        tabPositionSubject.onNext(0)

        val activity = activity

        if (activity != null) {
            // This MainViewModel comes from the activity, so it is shared with the host activity.
            // MyViewModel below is scoped to this fragment.
            val mainViewModel = ViewModelProviders.of(activity).get(MainViewModel::class.java)

            mainViewModel.subscribeOfflineChanges(this, {
                // Null values are skipped, so the bar keeps its last offline state.
                if (it != null) {
                    this.view!!.findViewById<MyNavigationBar>(R.id.navigationBar).setOffline(it)
                }
            })

            val myViewModel = ViewModelProviders.of(this).get(MyViewModel::class.java)

            myViewModel.subscribeHasOngoingDownload(
                    owner = this,
                    observer = {
                        if (it != null) {
                            this.view!!.findViewById<MyNavigationBar>(R.id.navigationBar).setHasOnGoingDownload(it)
                        }
                    }
            )
        }
    }

    /**
     * Every other AuthChanged value is ignored.
     */
    private fun onAuthChanged(changed: AuthChanged) {
        when(changed) {
            AuthChanged.LOGOUT -> {
                Timber.v("MyFragment, got logout")
                view!!.findViewById<LockableViewPager>(R.id.viewPager).currentItem = 2
            }
            else -> {}
        }
    }

    /**
     * Each permission result is passed on to every child fragment, so the pager's pages receive
     * results for their own requests.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults )

        Timber.v("onRequestPermissionsResult...")
        val fragments = childFragmentManager.fragments
        if (fragments != null) {
            for (fragment in fragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The view may be null by this point, and in that case no listener is removed.
        val viewPager = view?.findViewById<LockableViewPager>(R.id.viewPager)
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener)
        }
    }

    private fun openOfflineList() {
        startActivity(Intent(context, OfflineListActivity::class.java))
    }

    private fun openSearch() {
        runWithInternetConnection{ SearchActivity.open(it) }
    }

    /**
     * When logged out, taps on tabs 0, 1 and 3 show the login alert and the page does not change.
     * Tab 2 is always allowed. Example: a logged-out user on page 2 taps tab 1, the alert appears,
     * and tab 2 is passed as the tab to restore.
     */
    private fun onTabClick(index: Int) {
        if (!userCenter.isLoggedIn) {
            if (index == 0 || 1 == index || 3 == index) {
                val selectedTab = view!!.findViewById<TabLayout>(R.id.tabLayout)
                        .getTabAt( view!!.findViewById<LockableViewPager>(R.id.viewPager).currentItem)
                if (selectedTab != null) {
                    showRequireLoginAlert(selectedTab)
                }
            } else {
                view!!.findViewById<LockableViewPager>(R.id.viewPager).currentItem = index
            }
        } else {
            view!!.findViewById<LockableViewPager>(R.id.viewPager).currentItem = index
        }
    }

    /**
     * The dialog cannot be cancelled. Confirming reselects the tab of the page still showing and
     * then starts sign-in.
     */
    private fun showRequireLoginAlert(backTab: TabLayout.Tab) {
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(R.string.please_login_or_register_m2g)
            builder.setCancelable(false)
            builder.setPositiveButton(R.string.action_confirm) { dialog, _ ->
                dialog.dismiss()
                backTab.select()
                val loginIntent = Intent(it, SignInActivity::class.java)
                startActivity(loginIntent)
            }
            builder.show()
        }
    }

    private inner class PageChangeListener : ViewPager.SimpleOnPageChangeListener() {

        override fun onPageSelected(position: Int) {
            tabPositionSubject.onNext(position)
            // Keeps the tab strip in step with the pager. A null tab is skipped.
            view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()
        }
    }

    /**
     * Holds the four pages and their custom tab views. The init reads the fragment's view, so the
     * adapter can only be built once that view exists.
     */
    inner class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Reuses fragments that were restored under the pager's tag for position 1 (contents) and
         * position 0 (learnings). If none is found, a new one is created. The account and
         * notification pages are always created fresh.
         */
        private val myContentFragment = fm.findFragmentByTag(pageTag(1)) as? MyContentFragment ?: MyContentFragment.mine()
        private val myLearningFragment = fm.findFragmentByTag(pageTag(0)) as? MyLearningFragment ?: MyLearningFragment.mine()
        private val myAccountFragment = MyAccountFragment()
        private val notificationFragment = NotificationFragment()
        /**
         * The badges and the custom tabs are parallel lists indexed by tab position.
         * createCustomTabView fills them in 0..3 order.
         */
        private val newsBadge = mutableListOf<View>()
        private val customTabs = mutableListOf<View>()

        init {
            for (i in 0..3) {
                createCustomTabView(i)
            }

            // Forwards learning totals to totalRedeemsSubject on the main thread while the
            // fragment lifecycle lasts.
            myLearningFragment.totalEntriesChanges()
                    .compose(bindToLifecycle<Int>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { totalRedeemsSubject.onNext(it) }

            myContentFragment.setTotalEntriesCallback { totalPublicationsSubject.onNext(it) }

            // The offline button is handled here, not in onViewCreated, because the toggle lives
            // in onOfflineClick.
            view!!.findViewById<MyNavigationBar>(R.id.navigationBar).offlineClicks()
                    .compose(bindToLifecycle<Void>())
                    .subscribe { onOfflineClick() }
        }

        internal fun onOfflineClick() {
            // When downloading is allowed, offline mode is toggled on the activity's
            // MainViewModel. Otherwise an upgrade prompt offers to open the membership screen.
            if (prefsHelper.isDownloadable()) {
                runWithActivity{ ViewModelProviders.of(it).get(MainViewModel::class.java).toggleOffline(it) }
            } else {
                context?.let{ context ->
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage(R.string.prompt_upgrade_hint)
                    builder.setPositiveButton(R.string.upgrede_now) { _, _ ->
                        runWithInternetConnection {  MembershipActivity.open(it) }
                    }
                    builder.setNegativeButton(R.string.action_cancel) { _, _ -> }
                    builder.show()
                }
            }
        }

        override fun getItem(position: Int): Fragment? {
            // Positions outside 0..3 return null.
            return when (position) {
                0 -> myLearningFragment
                1 -> myContentFragment
                2 -> myAccountFragment
                3 -> notificationFragment
                else -> null
            }
        }

        /**
         * A tab's index is its append order, so this must be called in position order. Each badge
         * starts hidden.
         */
        private fun createCustomTabView(position: Int) {
            val customTab = View.inflate(context, R.layout.tab_my, null)
            val newsBadge = customTab.findViewById<View>(R.id.news)
            newsBadge.visibility = View.GONE
            this.newsBadge.add(newsBadge)
            this.customTabs.add( customTab )

            val title = customTab.findViewById<TextView>(R.id.title)
            title.text = getPageTitle(position)
        }

        /**
         * Positions outside 0..3 throw IndexOutOfBoundsException on the badge list.
         */
        fun setNewsBadgeVisible(position: Int, visible: Boolean) {
            if (visible) {
                newsBadge[position].visibility = View.VISIBLE
            } else {
                newsBadge[position].visibility = View.GONE
            }
        }

        fun getCustomTabView(position: Int) : View {
            return customTabs[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> getString(R.string.my_learnings)
                1 -> getString(R.string.my_contents)
                2 -> getString(R.string.my_account)
                3 -> getString(R.string.notifications)
                else -> null
            }
        }

        /**
         * Must match the four tabs created in onViewCreated and the cases in getItem.
         */
        override fun getCount(): Int {
            return 4
        }

        /**
         * Follows FragmentPagerAdapter's tag format "android:switcher:<viewId>:<itemId>". The
         * default item id is the position, so restored pages can be found under these tags.
         */
        private fun pageTag(position: Int): String {
            return "android:switcher:${R.id.viewPager}:$position"
        }
    }

    companion object {
        private val MY_LEARNING_TAB = 1
        private val MY_CONTENTS_TAB = 0
        private val NOTIFICATION_TAB = 3
    }
}
