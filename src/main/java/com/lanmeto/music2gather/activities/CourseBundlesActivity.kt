/*
 * Shows one score's bundle of courses as a paged list, with motivation, instrument and genre
 * filters, a publish-date sort, and like, comment, share and purchase actions for the score.
 * refresh() fetches page 1 and fills the score header. The adapter's load-more callback drives
 * onLoadMore() for later pages. The score field also marks whether the header has loaded:
 * setScore() only applies a score while it is null, and setLoading() uses it to choose between the
 * full-screen loader and the smaller course spinner. Filter picks, sort taps, purchases and a
 * restored login connection each change state and then call refresh().
 */
package com.lanmeto.music2gather.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.annotation.UiThread
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.CourseAdapter
import com.lanmeto.music2gather.data.api.Language
import com.lanmeto.music2gather.data.api.model.AbstractProduct
import com.lanmeto.music2gather.data.api.model.CourseDetail
import com.lanmeto.music2gather.data.api.model.CoursesResponse
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.Publisher
import com.lanmeto.music2gather.data.api.model.Score
import com.lanmeto.music2gather.fragments.FilterPicker
import com.lanmeto.music2gather.helper.ActivityHelper
import com.lanmeto.music2gather.helper.CharityHelper
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.options.SortType
import com.lanmeto.music2gather.rx.RxUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_course_bundles.*
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import timber.log.Timber

class CourseBundlesActivity : ProductLikableActivity() {

    private var courseAdapter: CourseAdapter? = null

    private var score: Score? = null
    /**
     * DESCENDING becomes the "-publish_date" sort key in refresh() and onLoadMore(), and any other
     * value becomes "publish_date". onTapSorting() flips it.
     */
    private var sortType = SortType.DESCENDING

    // Deep links carry the score id as a string extra
    private
    /**
     * Read from the intent on every access. A deep-link string that is not numeric makes toInt
     * throw NumberFormatException, and a missing int extra yields 0.
     */
    val scoreId: Int
        get() = if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            intent.extras.getString("score_id").toInt()
        } else {
            intent.getIntExtra("score_id", 0)
        }

    private
    /**
     * Stays false until a response has supplied the score.
     */
    val isCharity: Boolean
        get() = score?.isCharity ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_bundles)

        // Does nothing until the score is loaded, because onScoreDescription() returns early on
        // null.
        navigationBar.setRightAction { onScoreDescription() }

        this.recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter calls back for item taps, for load-more with a page number, for publisher
        // taps and for per-course purchase taps.
        this.courseAdapter = CourseAdapter(
                this.recyclerView,
                Action1{ this.onCourseItemClick(it) },
                Action1{ this.onLoadMore(it) },
                Action1{ this.onPublisherClick(it) },
                Action1{ this.onCoursePurchaseClick(it) })
        this.recyclerView.setAdapter(this.courseAdapter)

        // Each filter tap is mapped to the type key that openFilterPicker() passes to
        // compositeFilterView.getFilterId and setFilterId. The subscription ends with the activity
        // lifecycle.
        this.compositeFilterView
                .didTapMotivation()
                .map({ _ -> "motivation" })
                .compose(this.bindToLifecycle<String>())
                .subscribe({ this.openFilterPicker(it) }, RxUtils.silentError())

        this.compositeFilterView
                .didTapInstrument()
                .map({ _ -> "instrument" })
                .compose(this.bindToLifecycle<String>())
                .subscribe({ this.openFilterPicker(it) }, RxUtils.silentError())

        this.compositeFilterView
                .didTapGenre()
                .map({ _ -> "genre" })
                .compose(this.bindToLifecycle<String>())
                .subscribe({ this.openFilterPicker(it) }, RxUtils.silentError())

        // Sorting needs no key: each tap flips sortType and refreshes.
        this.compositeFilterView
                .didTapSorting()
                .compose(this.bindToLifecycle<Void>())
                .subscribe({ this.onTapSorting() }, RxUtils.silentError())

        this.socialAndPurchaseView.setOnLikeClickListener { onLikeButtonClicked() }
        this.socialAndPurchaseView.showDownloadable(false)
        this.socialAndPurchaseView
                .setOnCommentsClickListener { this.score?.let { onCommentClicked(false, ProductType.SCORE, scoreId, it.comments) } }
        this.socialAndPurchaseView
                .setOnShareClickListener { this.score?.title?.run { onShareClicked(this, ProductType.SCORE, scoreId) } }
        this.socialAndPurchaseView
                .setOnPurchaseClickListener { this.score?.run { confirmPurchase(this, null) } }

        this.socialAndPurchaseView.showBundlePrice()
        this.navigationBar.setSubtitleVisible(true)
    }

    /**
     * Only a gained connection triggers a reload. A lost connection leaves the current list as it
     * is.
     */
    override fun onLoginConnectionChanged(c: CheckLoginActivity.Change) {
        if (c.hasConnection) {
            this.refresh()
        }
    }

    override fun toggleLike() {
        // With a null or empty token the user sees the login alert and no request is sent.
        if (TextUtils.isEmpty(this.prefsHelper.getToken())) {
            this.userCenter.showRequireLoginAlert(this)
            return
        }
        this.apiManager
                .toggleLikeScore(this.scoreId)
                .compose(this.bindToLifecycle<JSON.LikeResult>())
                .compose(RxUtils.mainAsync<JSON.LikeResult>())
                .subscribe({ this.onLike(it) }, RxUtils.silentError())
    }

    private
    fun onLike(likeResult: JSON.LikeResult) {
        // The liked state and count come from the server result, not from flipping the local
        // state.
        this.socialAndPurchaseView.setLiked(likeResult.isSet)
        this.socialAndPurchaseView.setLikes(likeResult.count)
        this.socialAndPurchaseView.getCenterOfLikeButton()
        // The charity animation plays only when the like was set, not removed, and the loaded
        // score is a charity.
        if (likeResult.isSet && this.isCharity) {
            CharityHelper.playCharity(
                    this.rootView,
                    this.socialAndPurchaseView.getLikeView(),
                    this.fragmentManager)
        }
    }

    @UiThread
    private fun setLoading(loading: Boolean) {
        // A null score means the header is not shown yet, so the full loadingView covers the
        // screen. Otherwise only courseLoadingView appears above the list. After a purchase, score
        // is cleared, so the next refresh uses the full loader.
        if (loading) {
            if (this.score != null) {
                this.courseLoadingView.visibility = View.VISIBLE
            } else {
                this.loadingView.show()
            }
        } else {
            if (this.score != null) {
                this.courseLoadingView.visibility = View.GONE
            } else {
                this.loadingView.hide()
            }
        }
    }

    private
    fun onScoreDescription() {
        this.score ?: return
        ActivityHelper.openAboutDialog(this, this.score!!.description)
    }

    private
    /**
     * Runs the same query as refresh() but with the page the adapter asks for. It never sets
     * loading to true and never touches the header. The request runs on the io scheduler, results
     * arrive on the main thread, and the request is dropped at DESTROY.
     */
    fun onLoadMore(page: Int) {
        val sort = if (sortType == SortType.ASCENDING) "publish_date" else "-publish_date"
        this.apiManager.getCoursesOfScore(
                this.scoreId,
                this.compositeFilterView.motivationId,
                this.compositeFilterView.genreId,
                this.compositeFilterView.instrumentId,
                sort,
                page)
                .compose(this.bindUntilEvent<CoursesResponse>(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<CoursesResponse>() {
                    override fun onCompleted() {
                        setLoading(false)
                    }

                    override fun onError(e: Throwable) {
                        setLoading(false)
                        e.printStackTrace()
                        Timber.e(e.toString())
                    }

                    override fun onNext(resp: CoursesResponse) {
                        // The total count is updated from every page response.
                        this@CourseBundlesActivity.navigationBar.setTotalCount(resp.paginationItems.totalEntries)
                        this@CourseBundlesActivity.courseAdapter!!.setPaginationItems(resp.paginationItems)
                    }
                })
    }

    @UiThread
    private
    /**
     * Always requests page 1 with the current filters and sort, showing the loader first.
     */
    fun refresh() {
        setLoading(true)

        val sort = if (sortType == SortType.ASCENDING) "publish_date" else "-publish_date"
        this.apiManager.getCoursesOfScore(
                this.scoreId,
                this.compositeFilterView.motivationId,
                this.compositeFilterView.genreId,
                this.compositeFilterView.instrumentId,
                sort,
                1)
                .compose(this.bindUntilEvent<CoursesResponse>(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            setLoading(false)

                            // The header is only set when the response carries a score, and
                            // setScore() ignores it if a score is already held.
                            it.score?.run { this@CourseBundlesActivity.setScore(this) }

                            this@CourseBundlesActivity.courseAdapter!!.setPaginationItems(it.paginationItems)
                            this@CourseBundlesActivity.navigationBar.setTotalCount(it.paginationItems.totalEntries)
                        },
                        {
                            // On failure the loader is hidden and the error is logged. The list
                            // and header keep their previous content.
                            setLoading(false)
                            it.printStackTrace()
                            Timber.e(it.toString())
                        })
    }

    private fun setScore(score: Score) {
        // Only the first score is applied, so refreshes caused by filters or sorting leave the
        // header untouched. onPurchaseSuccessful() clears the field so that the updated score is
        // applied again.
        if (this.score == null) {
            this.score = score

            if (score.isCharity) {
                this.charityBanner.visibility = View.VISIBLE
            } else {
                this.charityBanner.visibility = View.GONE
            }

            Glide.with(this).load(score.cover)
                    .apply(RequestOptions().placeholder(R.drawable.img_cover_defaul_hi))
                    .into(this.coverView)
            this.socialAndPurchaseView.update(score, false)
            // The remaining credits come from stored preferences, not from this response.
            this.socialAndPurchaseView.setRemainCredits(this.prefsHelper.getUserPoints())
        }
    }

    private
    fun onCourseItemClick(course: CourseDetail) {
        val intent = Intent(this, CourseDetailActivity::class.java)
        // The score id is forwarded along with the course id.
        intent.putExtra("score_id", this.scoreId)
        intent.putExtra("course_id", course.id)
        startActivity(intent)
    }

    private
    fun onCoursePurchaseClick(course: CourseDetail) {
        // This buys the single course, while the purchase listener in onCreate buys the whole
        // score.
        this.confirmPurchase(course, null)
    }

    private
    fun onPublisherClick(publisher: Publisher) {
        UserContentActivity.openWithUid(this, publisher.uid)
    }

    private
    fun openFilterPicker(filterType: String) {
        // The old id is captured before the picker opens, so the filter below compares against the
        // value at open time.
        val oldFilterId = this.compositeFilterView.getFilterId(filterType)
        val picker = FilterPicker.newInstance(filterType, oldFilterId)
        // Re-picking the same id is dropped, but null always passes. For example, with old id 5:
        // picking 5 does nothing, picking 7 sets the filter and refreshes, and picking null clears
        // it and refreshes.
        picker.selectionChanges()
                .filter { it == null || it != oldFilterId }
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this@CourseBundlesActivity.compositeFilterView.setFilterId(filterType, it)
                    this@CourseBundlesActivity.refresh()
                }, RxUtils.silentError())

        picker.show(this.supportFragmentManager, FilterPicker::class.java.simpleName)
    }

    private
    fun onTapSorting() {
        // There are only two states, so each tap alternates between newest-first and oldest-first
        // keys.
        this.sortType = if (SortType.DESCENDING == this.sortType) SortType.ASCENDING else SortType.DESCENDING
        this.compositeFilterView.setSortType(this.sortType)
        this.refresh()
    }

    override fun onPurchaseSuccessful(product: AbstractProduct) {
        // Clearing score makes refresh() show the full loader and lets setScore() re-apply the
        // purchased score.
        this.score = null
        this.refresh()
    }

    override fun onCommentsUpdated(comments: Int) {
        this.socialAndPurchaseView.setComments(comments)
    }

    override fun onSharesUpdated(shares: Int) {
        this.socialAndPurchaseView.setShares(shares)
    }

    override val shareLink: String get() {
        // For example, score id 42 gives webHost + "/frontend/scores/42/courses?lang=" followed by
        // Language.current().
        return this.prefsHelper.getHostType().webHost + "/frontend/scores/" +
                this.scoreId + "/courses?lang=" + Language.current()
    }


    companion object {
        @JvmStatic
        fun open(activity: Activity, scoreId: Int) {
            val intent = Intent(activity, CourseBundlesActivity::class.java)
            // No deep-link flag is set, so scoreId is read with getIntExtra.
            intent.putExtra("score_id", scoreId)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun open(activity: Activity, product: JSON.Product) {
            val intent = Intent(activity, CourseBundlesActivity::class.java)
            // Opens the bundle of the score the product belongs to, using its scoreId.
            intent.putExtra("score_id", product.scoreId)
            activity.startActivity(intent)
        }
    }

}
