/*
 * Shows one store's page: a banner, a circular cover, the follower count, like, comment and share
 * counts, and two horizontal product lists. onCreate shows the loading view and builds both
 * adapters and the comment and share listeners, then bindViewModel gives storeId to NU1ViewModel
 * and observes its live data, filling views as each value arrives. Follow and like taps go to the
 * view model, which answers through its follow and like live data, and an auth change triggers a
 * refresh. Comments and circle shares run in other activities through RxActivityResult and write
 * the returned counts back into likeCommentShareView.
 */
package com.lanmeto.music2gather.activities

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.M0BundleAdapter
import com.lanmeto.music2gather.adpater.M0SheetAdapter
import com.lanmeto.music2gather.data.api.model.InShopOwner
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.Publisher
import com.lanmeto.music2gather.data.event.AuthChanged
import com.lanmeto.music2gather.fragments.ShareContentDialog
import com.lanmeto.music2gather.helper.ActivityHelper
import com.lanmeto.music2gather.options.Friendship
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.view.activities.ViewImageActivity
import com.lanmeto.music2gather.viewmodels.NU1ViewModel
import kotlinx.android.synthetic.main.activity_nu1.*
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx_activity_result2.RxActivityResult

class NU1Activity : BaseActivity() {

    /**
     * Both adapters are lateinit and are assigned in initTrendingCourse and initNewScores, which
     * onCreate calls before bindViewModel, so the observers that push lists into them never see
     * them unassigned.
     */
    private lateinit var trendingCourseAdapter: M0BundleAdapter
    private lateinit var newScoresAdapter: M0SheetAdapter

    // Deep links carry the store id as a string extra
    val storeId: Int by lazy {
        // Read once, on first access. Deep links pass "store_id" as a string and set the flag; if
        // there are no extras, or store_id is missing or not numeric, the id falls back to -1.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            intent.extras?.run {
                getString("store_id")?.toIntOrNull() ?: -1
            } ?: -1
        } else {
            // Normal launches come through open(), which stores an Int under ID; a missing extra
            // gives -1.
            intent.getIntExtra(ID, -1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nu1)

        // Stays visible until the first non-null store result reaches the in-shop observer, so a
        // null result leaves the page loading.
        loadingView.visibility = View.VISIBLE

        navigationBar.setOnBackClickListener {
            finish()
        }

        // Order matters: the adapters must exist before bindViewModel attaches observers that call
        // setProducts and setItems.
        initTrendingCourse()
        initNewScores()
        initLikeCommentShare()

        bindViewModel()
    }

    private fun bindViewModel() {
        val vm = ViewModelProviders.of(this).get(NU1ViewModel::class.java)

        // Reading storeId here fixes the lazy value from the launch intent before any observer is
        // attached.
        vm.setId(storeId)
        vm.getInShopLiveData().observe(this, Observer {
            it?.let {
                loadingView.visibility = View.GONE

                navigationBar.setTitle(it.title)

                likeCommentShareView.setLikes(it.likes)
                likeCommentShareView.setLiked(it.isLiked)
                likeCommentShareView.setComments(it.comments)
                likeCommentShareView.setShares(it.shares)

                Glide.with(this)
                    .load(it.banner)
                    .into(bannerView)

                Glide.with(this)
                    .load(it.cover)
                    .apply(RequestOptions().circleCrop())
                    .into(coverView)

                // The click parameter is ignored so that it still refers to the store result, and
                // the tap opens that store's cover image.
                coverView.setOnClickListener { _ ->
                    ViewImageActivity.open(this, it.cover)
                }

                // For a friend this hides the follow button, but the follower line below is still
                // written.
                setFollow(it.owner)

                val followString = getString(R.string.followed)
                // Prints the followed label, a full-width colon, then the count, for example the
                // label followed by 120.
                followTextView.setText("$followString：${it.owner.followers}")
            }
        })
        vm.getSheetsLiveData().observe(this, Observer {
            if (it != null) {
                newScoresAdapter.setItems(it.toList())
            }
        })
        vm.getLikeLiveData().observe(this, Observer {
            it?.let {
                likeCommentShareView.setLikes(it.count)
                likeCommentShareView.setLiked(it.isSet)
            }
        })
        vm.getCoursesLiveData().observe(this, Observer {
            if (it != null) {
                trendingCourseAdapter.setProducts(it.toList())
            }
        })
        // One follow result carries both the new state and the follower count, so after a toggle
        // the button text and the count line change together.
        vm.getFollowLiveData().observe(this, Observer {
            if (it != null) {
                setFollowed(it.isFollowed)
                val followString = getString(R.string.followed)
                followTextView.setText("$followString：${it.followers}")
            }
        })
        followButton.setOnClickListener {
            runWithLogin {
                vm.toggleFollow()
            }
        }
        likeCommentShareView.setOnLikeClickListener {
            runWithLogin {
                vm.toggleLike()
            }
        }
        navigationBar.setOnAboutClickListener {
            vm.openAbout(this)
        }
        navigationBar.setOnSearchClickListener {
            vm.search(this)
        }
        trendingCoursesTitleBar.setOnViewAllListener {
            runWithInternetConnection {
                vm.openTrendingCourses(this)
            }
        }
        allSheetsTitleBar.setOnViewAllListener {
            runWithInternetConnection {
                vm.openAllNewScores(this)
            }
        }
        // Any login state change makes the view model reload, so liked and followed flags match
        // the current user; handling happens on the main thread.
        userCenter.authChanged().compose(bindToLifecycle<AuthChanged>())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                vm.refresh()
            }
    }

    private fun initTrendingCourse() {
        trendingCourseAdapter =
            M0BundleAdapter(
                Action1 {
                    onProductClicked(it)
                }, Action1 {
                    onPublisherClick(it)
                }
            )
        trendingCoursesRecyclerView.layoutManager = createHorizontalLinearLayoutManager()
        trendingCoursesRecyclerView.adapter = trendingCourseAdapter
    }

    private fun initNewScores() {
        // Uses the same product and publisher handlers as the trending list, passed as function
        // references instead of Action1 wrappers.
        newScoresAdapter = M0SheetAdapter(::onProductClicked, ::onPublisherClick)
        recyclerNewScoresView.layoutManager = createHorizontalLinearLayoutManager()
        recyclerNewScoresView.adapter = newScoresAdapter
        recyclerNewScoresView.layoutManager = createHorizontalLinearLayoutManager()
        recyclerNewScoresView.adapter = newScoresAdapter
    }

    private fun initLikeCommentShare() {
        likeCommentShareView.setOnCommentsClickListener {
            runWithLogin { comment() }
        }
        likeCommentShareView.setOnShareClickListener {
            runWithInternetConnection { share() }
        }
    }

    fun comment() {
        // Only a RESULT_OK reply updates the comment count, read from the returned intent, so
        // backing out of the comment screen leaves the shown count as it was.
        val intent = CommentActivity.getIntent(
            this, ProductType.STORE, storeId, 0, false
        )
        RxActivityResult.on(this).startIntent(intent).
            subscribe {
                if (it.resultCode() == Activity.RESULT_OK) {
                    likeCommentShareView.setComments(
                        CommentActivity.getComments(it.data()))
                }
            }
    }

    fun share() {
        val f = ShareContentDialog()
        // Circle sharing needs a logged-in user; otherwise a cancelable login prompt replaces the
        // friend picker. On RESULT_OK the shown share count is replaced by the one returned.
        f.share2Circle = {
            if (userCenter.isLoggedIn) {
                val intent = EditFriendsActivity.getIntent(
                        this,
                        ProductType.STORE,
                        storeId)
                RxActivityResult.on(this).startIntent(intent)
                    .subscribe {
                        if (it.resultCode() == Activity.RESULT_OK) {
                            likeCommentShareView.setShares(
                                EditFriendsActivity.getShareCount(it.data()))
                        }
                    }
            } else {
                userCenter.presentCancelableLoginAlert(this)
            }
        }
        // Builds the text as slogan, a newline, then a store link holding storeId and the language
        // code from resources, and passes it to ActivityHelper.shareText.
        f.share2Social = {
            val shareAppSlogan = getString(R.string.share_store_slogan)
            val shareLink = "https://www.sheetshop.example/frontend/stores/" + storeId + "?lang=" + getString(R.string.api_lang_code)
            val content = "$shareAppSlogan\n$shareLink"
            ActivityHelper.shareText(this, content)
        }
        f.show(fragmentManager, "ShareContentDialog")
    }

    private fun onPublisherClick(it: Publisher) {
        runWithInternetConnection {
            // Opens the publisher's page by uid; both adapters route publisher taps here.
            UserContentActivity.openWithUid(this@NU1Activity, it.uid)
        }
    }

    private fun onProductClicked(it: JSON.Product) {
        runWithInternetConnection {
            // Passes storeId together with the tapped product.
            B1DetailActivity.open(this, it, storeId)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout; non-friends get the
     * button with its text set from isFollowed.
     */
    fun setFollow(owner: InShopOwner) {
        if (owner.friendship == Friendship.FRIEND) {
            followButton.visibility = View.INVISIBLE
        } else {
            followButton.visibility = View.VISIBLE
            setFollowed(owner.isFollowed)
        }
    }

    /**
     * Shared by the first store load and by every follow toggle result, so the two paths always
     * use the same two labels.
     */
    private fun setFollowed(followed: Boolean) {
        if (followed) {
            followButton.setText(R.string.following)
        } else {
            followButton.setText(R.string.add_follow)
        }
    }

    private fun createHorizontalLinearLayoutManager(): LinearLayoutManager {
        // Horizontal and not reversed; both lists use a fresh instance, since one layout manager
        // cannot serve two RecyclerViews.
        return LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    companion object {

        /**
         * Key read by storeId for normal launches; deep links use the string extra store_id
         * instead.
         */
        private const val ID = "id"

        @JvmStatic
        fun open(ctx: Context, id: Int) {
            Intent(ctx, NU1Activity::class.java).apply {
                putExtra(ID, id)
            }.run(ctx::startActivity)
        }
    }
}
