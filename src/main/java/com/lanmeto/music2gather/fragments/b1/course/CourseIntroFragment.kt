/*
 * Shows a course's introduction: title, subtitle, HTML description, a row of tags, a media control
 * bar for the intro, and a horizontal list of recommended products. onViewCreated wires the
 * control bar, the expand button, the tag clicks and the recommendation clicks to presenter calls
 * or activity launches. onResume builds a MyCourseView and hands it to the course presenter, which
 * fills the screen through that view's setters. onPause takes the view back and pauses the intro.
 * Every action first checks that getCoursePresenter() is non-null and does nothing otherwise.
 */
package com.lanmeto.music2gather.fragments.b1.course

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.CourseBundlesActivity
import com.lanmeto.music2gather.activities.CourseDetailActivity
import com.lanmeto.music2gather.activities.RecommendationActivity
import com.lanmeto.music2gather.activities.UserContentActivity
import com.lanmeto.music2gather.adpater.M0BundleAdapter
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.Publisher
import com.lanmeto.music2gather.data.event.HideB1Header
import com.lanmeto.music2gather.fragments.b1.B1Fragment
import com.lanmeto.music2gather.options.IntroType
import com.lanmeto.music2gather.options.MediaState
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.rx.RxUtils.silentError
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.lanmeto.music2gather.view.DefaultCourseView
import com.lanmeto.music2gather.view.activities.SearchActivity
import kotlinx.android.synthetic.main.fragment_course_introduction.*
import org.jetbrains.anko.dip
import rx.android.schedulers.AndroidSchedulers.mainThread
import rx.functions.Action1
import timber.log.Timber

class CourseIntroFragment : B1Fragment() {
    /**
     * Non-null only between onResume and onPause, so onPause drops exactly the view that onResume
     * attached, and drops it only once.
     */
    private var courseView: MyCourseView? = null
    /**
     * Set in onViewCreated, which runs before onResume attaches the view, so setRecommendations
     * always finds it initialized.
     */
    private lateinit var recommendationsAdapter: M0BundleAdapter

    // ================================================================================
    // Life Cycle
    // ================================================================================

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_course_introduction, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each control-bar stream is bound to the lifecycle and observed on the main thread,
        // because the handlers show dialogs. silentError absorbs stream errors, so one failure
        // does not crash the fragment.
        mediaControlBar
                .didTogglePlay()
                .compose(bindToLifecycle())
                .observeOn(mainThread())
                .subscribe({ onToggleIntroduction() }, silentError())
        mediaControlBar
                .didMoveSeeker()
                .compose(bindToLifecycle())
                .observeOn(mainThread())
                .subscribe({ onSeekPosition(it) }, silentError())
        mediaControlBar
                .didClickStop()
                .compose(bindToLifecycle())
                .observeOn(mainThread())
                .subscribe({ onStopIntroduction() }, silentError())
        // Selected means collapsed: the first tap selects the button and hides the description,
        // and the next tap shows it again.
        expandButton.setOnClickListener {
            expandButton.isSelected = !expandButton.isSelected
            if (expandButton.isSelected) {
                descriptionContainer.visibility = View.GONE
            } else {
                descriptionContainer.visibility = View.VISIBLE
            }
        }
        // The first callback handles product taps: COURSE opens the course detail with the score
        // id, course id and store id, SCORE opens the bundle list, and any other type is ignored.
        // The second callback opens the publisher's content by uid.
        recommendationsAdapter = M0BundleAdapter(
                Action1<JSON.Product> { product ->
                    runWithInternetConnection {
                        if (product.type === ProductType.COURSE) {
                            CourseDetailActivity.open(it, product.scoreId, product.courseId, getStoreId())
                        } else if(product.type === ProductType.SCORE) {
                            CourseBundlesActivity.open(it, product)
                        }
                    }
                },
                Action1<Publisher> { publisher ->
                    runWithInternetConnection {
                        UserContentActivity.openWithUid(it, publisher.uid)
                    }
                }
        )
        recommendationsRecyclerView
                .layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recommendationsRecyclerView
                .adapter = recommendationsAdapter
        // The left tag deliberately does nothing.
        learningIntroductionView
                .setOnLeftTagClickListner { }
        learningIntroductionView
                .setOnRightTagClickListener {
                    // Scrolls to the bottom of the page, then posts HideB1Header.IMMEDIATELY on
                    // the bus.
                    scrollView.fullScroll(View.FOCUS_DOWN)
                    rxBus.post(HideB1Header.IMMEDIATELY)
                }
        learningIntroductionView
                .setOnMiddleTagClickListener {
                    onRelativeProductClick()
                }
        emptyRecommendationView
                .setOnClickListener {
                    runWithInternetConnection {
                        SearchActivity.open(it)
                    }
                }
        viewAllRecommends
                .setOnClickListener { onViewAllRecommends() }
    }

    override fun onResume() {
        super.onResume()
        // A fresh MyCourseView is created on every resume. The recommendations section stays
        // hidden while the presenter reports offline.
        getCoursePresenter()?.let { presenter ->
            courseView = MyCourseView()
            courseView?.let {
                presenter.takeView(it)
            }
            if (presenter.isOffline()) {
                recommendationsContainer.visibility = View.GONE
            } else {
                recommendationsContainer.visibility = View.VISIBLE
            }
        }
    }

    override fun onPause() {
        // Only runs if a view was attached. The view is dropped and cleared before the intro is
        // paused. The pause result and any error are ignored.
        getCoursePresenter()?.let { presenter ->
            courseView?.let {
                presenter.dropView(it)
                courseView = null
                presenter
                    .pauseIntro()
                    .compose(bindToLifecycle<MediaState>())
                    .observeOn(mainThread())
                    .subscribe({ }, { })
            }
        }
        // The superclass is called after detaching, so the presenter stops pushing into this view
        // before the fragment is paused.
        super.onPause()
    }

    // ================================================================================
    // User Actions
    // ================================================================================

    private fun onViewAllRecommends() {
        // With no presenter, the error is only logged and nothing opens.
        getCoursePresenter()?.let { presenter ->
            runWithInternetConnection {
                RecommendationActivity.open(it, presenter.scoreId, presenter.courseId)
            }
        } ?: Timber.e("無法打開專屬推薦Search頁，(presenter is null)")
    }

    private fun onRelativeProductClick() {
        getCoursePresenter()?.let { presenter ->
            runWithInternetConnection {
                CourseBundlesActivity.open(it, presenter.scoreId)
            }
        }
    }

    /**
     * A progress dialog blocks the UI while the seek runs. It is dismissed on the first emitted
     * state or on an error, and the emitted state itself is unused.
     */
    private fun onSeekPosition(milliseconds: Int) {
        getCoursePresenter()?.let { presenter ->
            val dialog = M2GProgressDialog.show(context)
            presenter.seekIntroductionByUser(milliseconds)
                    .compose(bindToLifecycle<MediaState>())
                    .observeOn(mainThread())
                    .doOnNext { dialog.dismiss() }
                    .doOnError { dialog.dismiss() }
                    .subscribe({ }, { })
        }
    }

    /**
     * Same dialog pattern as seeking: dismissed on the first state or an error.
     */
    private fun onStopIntroduction() {
        getCoursePresenter()?.let { presenter ->
            val dialog = M2GProgressDialog.show(context)
            presenter.stopIntroduction()
                    .compose(bindToLifecycle<MediaState>())
                    .observeOn(mainThread())
                    .doOnNext { dialog.dismiss() }
                    .doOnError { dialog.dismiss() }
                    .subscribe({ }, { })
        }
    }

    /**
     * Same dialog pattern: the toggle's resulting state is delivered to the view by the presenter,
     * not read here.
     */
    private fun onToggleIntroduction() {
        getCoursePresenter()?.let { presenter ->
            val dialog = M2GProgressDialog.show(context)
            presenter.toggleIntroduction()
                    .compose(bindToLifecycle<MediaState>())
                    .observeOn(mainThread())
                    .doOnNext { dialog.dismiss() }
                    .doOnError { dialog.dismiss() }
                    .subscribe({ }, { })
        }
    }

    // ================================================================================
    // Views
    // ================================================================================

    private inner class MyCourseView : DefaultCourseView() {

        override fun setTitle(title: String) {
            titleView.text = title
        }

        override fun setSubtitle(subtitle: String) {
            if (TextUtils.isEmpty(subtitle)) {
                subtitleView.visibility = View.GONE
            } else {
                subtitleView.visibility = View.VISIBLE
                subtitleView.text = subtitle
            }
        }

        override fun setDescription(description: String) {
            // Every line-ending style becomes one HTML break. Because "\r\n" is tried before "\r"
            // and "\n", "a\r\nb" becomes "a<br />b" rather than two breaks.
            courseIntroductionView.setTextViewHTML(description.replace(Regex("(\r\n|\n\r|\r|\n)"), "<br />"))
        }

        override fun setIntroType(type: IntroType) {
            // Only VIDEO and COVER_ONLY hide the bar. setIntroductionControlBarVisibility sets the
            // same visibility, so whichever of the two is called last wins.
            if (type === IntroType.VIDEO || type === IntroType.COVER_ONLY) {
                mediaControlBar.visibility = View.GONE
            } else {
                mediaControlBar.visibility = View.VISIBLE
            }
        }

        override fun setIntroPosition(milliseconds: Int) {
            mediaControlBar.setPosition(milliseconds)
        }

        override fun setIntroDuration(milliseconds: Int) {
            mediaControlBar.setDuration(milliseconds)
        }

        override fun setIntroState(state: MediaState) {
            mediaControlBar.setState(state.toControlBarState())
        }

        override fun setIntroductionControlBarVisibility(visible: Boolean) {
            if (visible) {
                mediaControlBar.visibility = View.VISIBLE
            } else {
                mediaControlBar.visibility = View.GONE
            }
        }

        override fun setGenreAndMotivation(levels: List<JSON.FilterItem>, genre: JSON.FilterItem?, motivation: JSON.FilterItem?) {
            // Skipped when the fragment has no context. removeAllViews keeps repeated calls from
            // stacking duplicate tags.
            context?.let { context ->
                tagContainer.removeAllViews()
                // Order is the levels first, then the genre, then the motivation. For example, two
                // levels, a genre and no motivation give three tags.
                val tags = ArrayList(levels)
                genre?.let { tags.add(it) }
                motivation?.let { tags.add(it) }
                // One LayoutParams instance with a 4dp right margin is shared by every tag.
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.rightMargin = activity.dip(4)
                tags.forEach { tag ->
                    val item = View.inflate(context, R.layout.cell_b1_tag, null) as TextView
                    item.text = tag.title
                    item.layoutParams = layoutParams
                    tagContainer.addView(item)
                }
            }
        }

        /**
         * The empty case swaps the list for the empty view, which opens search when tapped. The
         * adapter is not updated then, so it keeps the previous products while hidden.
         */
        override fun setRecommendations(recommendations: List<JSON.Product>) {
            if (recommendations.isEmpty()) {
                viewAllRecommends.visibility = View.GONE
                recommendationsRecyclerView.visibility = View.GONE
                emptyRecommendationView.visibility = View.VISIBLE
            } else {
                viewAllRecommends.visibility = View.VISIBLE
                emptyRecommendationView.visibility = View.GONE
                recommendationsRecyclerView.visibility = View.VISIBLE
                recommendationsAdapter.setProducts(recommendations)
            }
        }
    }

    companion object {

        // ================================================================================
        // Factory
        // ================================================================================

        @JvmStatic
        fun newInstance(storeId: Int?): CourseIntroFragment {
            // A null storeId leaves the "store_id" key absent from the arguments instead of
            // storing a default.
            val bundle = Bundle()
            storeId?.also { bundle.putInt("store_id", it) }
            val fragment = CourseIntroFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
