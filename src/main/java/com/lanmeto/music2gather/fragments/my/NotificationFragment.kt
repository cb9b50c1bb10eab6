/*
 * Shows the user's notices in a paged list with sticky headers, and lets the user open them or
 * accept or reject invitations. onViewCreated builds the adapter, hands it callbacks into this
 * fragment and sets up pull-to-refresh. onResume starts connectivity-driven reloads of page 1.
 * Each server call composes an apiManager request through bindToLifecycle and RxUtils.mainAsync,
 * hands results to setPaginationItems or the adapter, and sends failures to onError. Accepting,
 * rejecting and marking as read each re-fetch data and call checkNotifications once they succeed.
 */
package com.lanmeto.music2gather.fragments.my

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration

import com.lanmeto.music2gather.M2GApp
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.CourseBundlesActivity
import com.lanmeto.music2gather.activities.CourseDetailActivity
import com.lanmeto.music2gather.activities.G1Activity
import com.lanmeto.music2gather.activities.NU1Activity
import com.lanmeto.music2gather.adpater.NotificationAdapter
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.Response
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.fragments.BaseFragment
import com.lanmeto.music2gather.helper.ActivityHelper
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.github.pwittchen.reactivenetwork.library.Connectivity
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork

class NotificationFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated, so any callback that runs before the view exists would throw.
     */
    private lateinit var notificationAdapter: NotificationAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val emptyView = view.findViewById(R.id.emptyNotificationView) as TextView
        // Stays hidden until setPaginationItems decides the first result is empty.
        emptyView.visibility = View.GONE

        val recyclerView = view.findViewById(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)

        // The four callbacks handle, in order, a tap on a notice, accepting an invitation, denying
        // one, and loading the page number the adapter asks for.
        notificationAdapter = NotificationAdapter(recyclerView,
                { notice -> onRead(notice) }, { uid -> onAcceptInvitation(uid) },
                { uid -> onDenyInvitation(uid) }, { page -> onLoadNext(page) })
        recyclerView.adapter = notificationAdapter

        val headersDecor = StickyHeaderDecoration(notificationAdapter)
        // Index 0 puts the sticky-header decoration first among the list's decorations.
        recyclerView.addItemDecoration(headersDecor, 0)

        // The adapter also emits accept and reject events as User streams; only the user id is
        // passed on, so this route ends in the same handlers as the constructor callbacks.
        val acceptObs = notificationAdapter.acceptObs.compose(bindToLifecycle<User>())
        acceptObs.map { it.id }.subscribe { uid -> onAcceptInvitation(uid) }

        val rejectObs = notificationAdapter.rejectObs.compose(bindToLifecycle<User>())
        rejectObs.map { it.id }.subscribe { uid -> onDenyInvitation(uid) }

        val swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3)
        swipeRefreshLayout.setOnRefreshListener { refresh() }
    }

    override fun onResume() {
        super.onResume()

        // Every connectivity event reloads page 1, but only while the user is logged in, because
        // the filter checks the login state on each emission.
        ReactiveNetwork.observeNetworkConnectivity(M2GApp.getInstance())
                .filter { userCenter.isLoggedIn }
                .compose(bindToLifecycle<Connectivity>())
                .compose(RxUtils.mainAsync())
                .subscribe({ connectivity -> refresh() })
                { throwable -> onError(throwable) }
    }

    /**
     * Refresh data.
     */
    private fun refresh() {
        if (userCenter.isLoggedIn) {
            // Always asks for page 1, so a refresh replaces whatever pages the adapter had loaded.
            apiManager.getNotices(1)
                    .compose(bindToLifecycle<PaginationItems<JSON.Notice>>())
                    .compose(RxUtils.mainAsync<PaginationItems<JSON.Notice>>())
                    .doOnNext { (view!!.findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false }
                    .doOnError { (view!!.findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false }
                    .subscribe({ paginationItems -> setPaginationItems(paginationItems) })
                    { throwable -> onError(throwable) }
        }
    }

    /**
     * Set pagination items.
     *
     * @param paginationItems pagination items
     */
    private fun setPaginationItems(paginationItems: PaginationItems<JSON.Notice>) {
        // The empty view appears only when there is no more than one page and it has no items. For
        // example, totalPages 0 with no items shows it, while totalPages 3 with an empty page
        // hides it.
        if (paginationItems.totalPages <= 1 && paginationItems.items.isEmpty()) {
            (view!!.findViewById(R.id.emptyNotificationView) as TextView).visibility = View.VISIBLE
        } else {
            (view!!.findViewById(R.id.emptyNotificationView) as TextView).visibility = View.GONE
        }
        // Results from onLoadNext also pass through here, so the adapter decides how to merge
        // later pages.
        notificationAdapter.setPaginationItems(paginationItems)
    }

    /**
     * On read notice.
     *
     * @param notice notice
     */
    private fun onRead(notice: JSON.Notice) {
        // An unread notice is first marked read on the server, and page 1 is re-fetched so the
        // list shows the new state. Only then is the notice opened, and only if those calls
        // succeed.
        if (!notice.isViewed) {
            val progressDialog = M2GProgressDialog.show(context)

            apiManager.setReadNotification(notice)
                    .flatMap { apiManager.getNotices(1) }
                    .compose(bindToLifecycle<PaginationItems<JSON.Notice>>())
                    .compose(RxUtils.mainAsync<PaginationItems<JSON.Notice>>())
                    .doOnNext { noticePaginationItems -> notificationAdapter.setPaginationItems(noticePaginationItems) }
                    .doOnNext { progressDialog!!.dismiss() }
                    .doOnError { progressDialog!!.dismiss() }
                    .subscribe({ noticePaginationItems ->
                        checkNotifications()
                        // Runs after the dialog is dismissed, because the doOnNext steps come
                        // before subscribe.
                        openNotification(notice)
                    }) { throwable -> onError(throwable) }
        } else {
            // Notices already viewed skip the server calls and open at once.
            openNotification(notice)
        }
    }

    private fun openNotification(notice: JSON.Notice) {
        val noticeType = notice.type

        // Only SHARE and PUBLISH notices lead anywhere; every other notice type ends here without
        // any effect.
        if (noticeType == JSON.NoticeType.SHARE || noticeType == JSON.NoticeType.PUBLISH) {
            val product = notice.product

            val activity = activity
            // The activity is null while the fragment is detached, and then nothing is opened.
            if (activity != null) {
                // The product type picks the screen: a course opens by score and course id, a
                // score opens its bundles, gym and store products open by product id, and the quiz
                // dashboard opens through a URI. Any other type does nothing.
                if (product.type == ProductType.COURSE) {
                    CourseDetailActivity.open(activity, product.scoreId, product.courseId, null)
                } else if (product.type == ProductType.SCORE) {
                    CourseBundlesActivity.open(activity, product)
                } else if (product.type == ProductType.GYM) {
                    G1Activity.open(activity, product.id)
                } else if (product.type == ProductType.STORE) {
                    NU1Activity.open(activity, product.id)
                } else if (product.type == ProductType.QUIZ_DASHBOARD) {
                    ActivityHelper.openUri(activity, "m2g://quiz_dashboard")
                }
            }
        }
    }

    /**
     * On accept invitation.
     *
     * @param uid invitation uid
     */
    private fun onAcceptInvitation(uid: Int) {
        val progressDialog = M2GProgressDialog.show(context)
        // After acceptance the friend list is fetched through flatMap, so the new friend is loaded
        // before the notices are refreshed.
        apiManager.acceptInvitation(uid)
                .flatMap { v -> userCenter.fetchFriends() }
                .compose(bindToLifecycle<List<User>>())
                .compose(RxUtils.mainAsync<List<User>>())
                .doOnNext { progressDialog!!.dismiss() }
                .doOnError { progressDialog!!.dismiss() }
                .subscribe({ users ->
                    refresh()

                    // Runs after refresh has only been started, not finished, because refresh
                    // subscribes and returns at once.
                    checkNotifications()
                }) { throwable -> onError(throwable) }
    }

    /**
     * On deny invitation.
     *
     * @param uid invitation uid
     */
    private fun onDenyInvitation(uid: Int) {
        val progressDialog = M2GProgressDialog.show(context)
        // Unlike accepting, rejecting fetches no friends; it only reloads notices once the server
        // responds.
        apiManager.rejectInvitation(uid)
                .compose(bindToLifecycle<Response>())
                .compose(RxUtils.mainAsync<Response>())
                .doOnNext { progressDialog!!.dismiss() }
                .doOnError { progressDialog!!.dismiss() }
                .subscribe({ response ->
                    refresh()

                    checkNotifications()
                }) { throwable -> onError(throwable) }
    }

    /**
     * On load next.
     *
     * @param page page
     */
    private fun onLoadNext(page: Int) {
        // Pagination calls have no dialog and do not touch the swipe spinner; errors go straight
        // to onError.
        apiManager.getNotices(page)
                .compose(bindToLifecycle<PaginationItems<JSON.Notice>>())
                .compose(RxUtils.mainAsync<PaginationItems<JSON.Notice>>())
                .subscribe({ paginationItems -> setPaginationItems(paginationItems) })
                { throwable -> onError(throwable) }
    }

}
