/*
 * Shows one quiz gym, chosen by a gid extra, with a header, a tabbed and paged list of gym users,
 * and a bottom bar of gym actions. The gym details are requested in onLoginConnectionChanged when
 * a connection is reported, and onGymResponse fills the header and the bottom bar counters. User
 * pages come from loadUsers, which runs from the userType setter, from onResume and from the
 * adapter's page callback. Scrolling the app bar posts HeaderVisibility events on rxBus, and
 * configButtonBarVisibility turns those events into expanding or collapsing the bottom bar. Every
 * Rx subscription here is bound to the activity lifecycle.
 */
package com.lanmeto.music2gather.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.QuizGymUserAdapter
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.event.HeaderVisibility
import com.lanmeto.music2gather.fragments.ShareContentDialog
import com.lanmeto.music2gather.helper.ActivityHelper
import com.lanmeto.music2gather.helper.loadAvatar
import com.lanmeto.music2gather.helper.loadCover
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.view.activities.SearchActivity

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_g1.*

import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

class G1Activity : CheckLoginActivity(), TabLayout.OnTabSelectedListener {

    /**
     * value is sent as the user-type argument of getGymUsers. UNKNOWN is only the starting state,
     * and while it holds, loadUsers logs an error instead of making a request.
     */
    enum class UserType(val value: Int) {
        UNKNOWN(-1), KING(0), NEW_GAMER(1), FRIEND(2)
    }

    companion object {
        private const val GID = "gid"

        /**
         * Passes gid as an int extra, which is the non-deep-link branch of the gid property.
         */
        fun open(activity: Activity, gid: Int) {
            val intent = Intent(activity, G1Activity::class.java)
            intent.putExtra(GID, gid)
            activity.startActivity(intent)
        }
    }

    /**
     * Holds the last header state posted to rxBus, so an event goes out only when the state flips.
     * It starts false, so the first offset below the threshold posts VISIBLE.
     */
    private var appBarVisible = false
    private lateinit var userAdapter: QuizGymUserAdapter

    // Deep links deliver the gid as a string extra, normal launches as an int extra
    private val gid: Int by lazy {
        // The lazy block runs once, on first access, so later changes to the intent are not seen.
        // An absent int extra also gives -1.
        val isDeepLink = this.intent.getBooleanExtra("is_deep_link_flag", false)
        if (isDeepLink) {
            val bundle = this.intent.extras
            if (bundle != null) {
                // A missing or non-numeric string falls back to -1.
                bundle.getString(GID)?.toIntOrNull() ?: -1
            } else
            {
                Timber.e("無法取得gid, parameter is null")
                -1
            }
        } else {
            this.intent.getIntExtra(GID, -1)
        }
    }
    /**
     * Replaced by each gym response and read by onRelatedContentClicked to build the search query.
     */
    private var keywords: List<String> = emptyList()
    /**
     * The setter reloads page 1 only on a real change, so assigning the current type again, such
     * as by reselecting its tab, makes no request.
     */
    private var userType: UserType = UserType.UNKNOWN
        set(value) {
            if (field != value) {
                field = value
                loadUsers(1)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_g1)

        naviBackButton.setOnClickListener {
            finish()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The callbacks, in order, open a user's content, load a further page, toggle a summary
        // like, open summary comments, and start play against a given user.
        userAdapter = QuizGymUserAdapter(
            recyclerView,
            { user -> UserContentActivity.openGL1(this, user.id) },
            { page -> loadUsers(page) },
            { summary -> toggleLikeSummary(summary.summaryId) },
            { user -> onSummaryCommentClicked(user) },
            { user -> GQ1Activity.open(this, gid, user.id) }
        )
        recyclerView.adapter = userAdapter
        ActivityHelper.configSystemUIVisibility(this)
        configButtonBarVisibility()

        // The order of these titles fixes the tab positions that onTabSelected maps to KING,
        // NEW_GAMER and FRIEND.
        val tabs = arrayOf(
            getString(R.string.g0_tmp_17),
            getString(R.string.g0_tmp_18),
            getString(R.string.g0_tmp_19)
        )
        for (tab: String in tabs) {
            val item: TabLayout.Tab = tabLayout.newTab()
            item.text = tab
            tabLayout.addTab(item)
        }
        // The listener is registered after the tabs are added, so the type is set only by the
        // explicit assignment below.
        this.tabLayout.addOnTabSelectedListener(this)

        // Moving from UNKNOWN to KING makes the setter call loadUsers(1). This must stay after
        // userAdapter is assigned, because the load's success callback uses the adapter.
        this.userType = UserType.KING

        debugAcitivityNameView.visibility = View.GONE

        bottomBar.setOnPlayClickListener {
            startPlay()
        }
        bottomBar.setOnLikeClickListener {
            onLikeClicked()
        }
        bottomBar.setOnCommentClickListener {
            onCommentClicked()
        }
        bottomBar.setOnShareClickListener {
            onShareClicked()
        }
        bottomBar.setOnRelatedClickListener {
            onRelatedContentClicked()
        }
        bottomBar.setOnClickListener {
        }
        // threshold is half the app bar height. With a height of 400 the threshold is 200, so an
        // offset of -150 counts as visible and -250 as hidden.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val threshold = appBarLayout.height / 2
            if (Math.abs(verticalOffset) < threshold) {
                if (!appBarVisible) {
                    appBarVisible = true
                    this.rxBus.post(HeaderVisibility.VISIBLE)
                }
            } else {
                if (appBarVisible) {
                    appBarVisible = false
                    this.rxBus.post(HeaderVisibility.INVISIBLE)
                }
            }
        })

        // SINGLE_TOP lets an existing MainActivity at the top of the task take the "home" extra
        // instead of a new one being created.
        this.homeButton.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("home", true)
            startActivity(intent)
        }
    }

    /**
     * Page 1 of the current tab is requested on every resume, so the list refreshes when the user
     * comes back from another screen.
     */
    override fun onResume() {
        super.onResume()
        ActivityHelper.hideStatusBar(this)
        loadUsers(1)

        // While this debug preference is on, every resume goes straight into play, which keeps
        // looping between this screen and GQ1Activity.
        if (prefsHelper.isDebugQuizKingG1GQ1Loop()) {
            startPlay()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        ActivityHelper.hideStatusBar(this)
    }

    /**
     * The gym is requested only when a connection is reported. Errors go to onError with true as
     * its second argument.
     */
    override fun onLoginConnectionChanged(c: Change) {
        if (c.hasConnection) {
            val observable = this.modelRepo.getQuizGym(this.gid)
                .compose(this.bindToLifecycle())
                .compose(RxUtils.mainAsync())
            observable.subscribe(
                { onGymResponse(it) },
                { onError(it, true) }
            )
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * Any position other than 0 or 1 maps to FRIEND.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        this.userType = when (tab.position) {
            0 -> {
                UserType.KING
            }
            1 -> {
                UserType.NEW_GAMER
            }
            else -> {
                UserType.FRIEND
            }
        }
    }

    /**
     * The checks run in order: connection first, then login. Play opens without a user id, unlike
     * the adapter's play callback.
     */
    private fun startPlay() {
        if (hasInternetConnection()) {
            if (this.userCenter.isLoggedIn) {
                GQ1Activity.open(this, gid)
            } else {
                userCenter.presentCancelableLoginAlert(this)
            }
        } else {
            Toast.makeText(this,
                R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun onGymResponse(gym: JSON.Gym) {
        val user = gym.champion
        this.keywords = gym.keywords

        this.avatarView.loadAvatar(user.avatar)
        this.coverView.loadCover(gym.cover)

        val dateFormat = SimpleDateFormat.getDateInstance()
        this.dateTimeView.text = String.format("%s:%s",
            getString(R.string.updated),
            dateFormat.format(gym.updateAt))
        this.userNameView.text = getString(R.string.g0_tmp_15)+user.name
        this.titleView.text = gym.title
        this.bottomBar.setComments(gym.comments)
        this.bottomBar.setLikes(gym.likes)
        this.bottomBar.setShares(gym.shares)
        this.bottomBar.setLiked(gym.isLiked())
    }

    /**
     * A peek height of 0 makes the collapsed state hide the bar completely, so the bar shows only
     * while the header counts as visible.
     */
    private fun configButtonBarVisibility() {
        val behavior = BottomSheetBehavior.from(bottomBar)
        behavior.peekHeight = 0
        this.rxBus.subscribe(HeaderVisibility::class.java)
            .compose(this.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
            { visibility ->
                if (visibility.visible) {
                    Timber.v("BottomSheetBehavior.STATE_EXPANDED")
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                } else {
                    Timber.v("BottomSheetBehavior.STATE_COLLAPSED")
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
            })
    }

    /**
     * The gid, the type's value and the page go to getGymUsers, and each result is handed to the
     * adapter. Errors go to onError with its default arguments.
     */
    private fun loadUsers(page: Int) {
        if (UserType.UNKNOWN == this.userType) {
            Timber.e("Failed to load gym_users, UserType is unknown")
        } else {
            this.apiManager.getGymUsers(this.gid, this.userType.value, page)
                .compose(this.bindToLifecycle())
                .compose(RxUtils.mainAsync<PaginationItems<JSON.QuizGymUser>>())
                .subscribe(
                { items -> this.userAdapter.setPaginationItems(items) },
                { e -> onError(e) })
        }
    }

    /**
     * The connection and login checks here follow the same pattern as the other action handlers in
     * this class.
     */
    private fun onLikeClicked() {
        if (hasInternetConnection()) {
            if (this.userCenter.isLoggedIn) {
                toggleLike()
            } else {
                userCenter.presentCancelableLoginAlert(this)
            }
        } else {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }

    private fun toggleLike() {
        // This second login check finishes the activity when the user is not logged in, although
        // onLikeClicked has already checked login.
        if (!this.userCenter.isLoggedIn) {
            finish()
            return
        }
        // The loading state is set before the request and cleared in both the success and the
        // error callback, so the like button does not stay busy after a failure.
        this.bottomBar.setLikeLoading(true)
        this.apiManager.toggleLikeGym(this.gid)
            .compose(this.bindToLifecycle())
            .compose(RxUtils.mainAsync<JSON.LikeResult>())
            .subscribe(
            { result ->
                this.bottomBar.setLikeLoading(false)
                // The server result, not a local toggle, decides the liked flag and the count.
                this.bottomBar.setLiked(result.isSet)
                this.bottomBar.setLikes(result.count)
            },
        { e ->
            this.bottomBar.setLikeLoading(false)
            e.printStackTrace()
            Timber.e(e.toString())
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show()
        })
    }

    private fun toggleLikeSummary(summaryId: Int) {
        if (hasInternetConnection()) {
            if (this.userCenter.isLoggedIn) {
                // The result goes to the adapter with summaryId so the adapter can update the
                // matching row.
                this.apiManager.toggleLikeGymSummary(summaryId)
                    .compose(this.bindToLifecycle())
                    .compose(RxUtils.mainAsync())
                    .subscribe(
                    { result ->
                        this.userAdapter.setLikeResult(result, summaryId)
                    },
                { e ->
                    e.printStackTrace()
                    Timber.e(e.toString())
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show()
                })
            } else {
                userCenter.presentCancelableLoginAlert(this)
            }
        } else {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onCommentClicked() {
        if (hasInternetConnection()) {
            if (this.userCenter.isLoggedIn) {
                CommentActivity.openForGym(this, this.gid, 0)
            } else {
                userCenter.presentCancelableLoginAlert(this)
            }
        } else {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onSummaryCommentClicked(user: JSON.QuizGymUser) {
        if (hasInternetConnection()) {
            if (this.userCenter.isLoggedIn) {
                CommentActivity.openForGymUser(this, user)
            } else {
                userCenter.presentCancelableLoginAlert(this)
            }
        } else {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onRelatedContentClicked() {
        if (hasInternetConnection()) {
            // Join the gym keywords with spaces into one search query
            var keyword: String = ""
            // For the keywords [jazz, piano] this loop builds "jazz piano". With no keywords, the
            // loop does not run and the query stays empty.
            for (index in 0 until this.keywords.size) {
                if (0 == index) {
                    keyword = keywords[index]
                } else {
                    keyword += " " + keywords[index]
                }
            }
            SearchActivity.openWithKeyword(this, keyword)
        } else {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onShareClicked() {
        if (hasInternetConnection()) {
            // Sharing to the circle needs a login. Sharing to social apps does not, and it sends
            // the slogan and the share URL separated by a newline, without the gid.
            val dialog = ShareContentDialog()
            dialog.share2Circle = {
                if (this.userCenter.isLoggedIn) {
                    EditFriendsActivity.shareProduct(this, ProductType.GYM, this.gid)
                } else {
                    userCenter.presentCancelableLoginAlert(this)
                }
            }
            dialog.share2Social = {
                val content = getString(R.string.quiz_king_share_slogan) + "\n" +
                        getString(R.string.quiz_king_share_url)
                ActivityHelper.shareText(this, content)
            }
            dialog.show(this.fragmentManager, "ShareContentDialog")
        } else {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }
}
