/*
 * Full-screen listen mode driven by a course presenter. An anonymous CourseView turns presenter
 * updates into changes on the slide view and the media control bar. It is registered with the
 * presenter in onResume and dropped in onPause, so it is attached only between those calls. In the
 * other direction, control-bar actions call the presenter's listen operations behind a progress
 * dialog that is dismissed when the returned observable ends. The companion factory builds
 * instances carrying the full-screen reason.
 */
package com.lanmeto.music2gather.fragments.b1.course

import android.os.Bundle
import android.view.View

import com.lanmeto.music2gather.activities.B1DetailActivity
import com.lanmeto.music2gather.controller.CoursePresenter
import com.lanmeto.music2gather.data.api.model.Slide
import com.lanmeto.music2gather.fragments.b1.FSListenFragment
import com.lanmeto.music2gather.helper.Slides
import com.lanmeto.music2gather.options.FSReason
import com.lanmeto.music2gather.options.MediaState
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.lanmeto.music2gather.view.CourseView
import com.lanmeto.music2gather.view.DefaultCourseView

import kotlin.jvm.JvmStatic

import rx.android.schedulers.AndroidSchedulers

/**
 * [FSListenFragment] in the scope of [CoursePresenter].
 */
class FSCourseListenFragment : FSListenFragment() {

    /**
     * Overrides only the callbacks this screen displays; every other CourseView callback keeps
     * DefaultCourseView's behaviour.
     */
    private val courseView: CourseView = object : DefaultCourseView() {

        override fun setSlideIndex(index: Int) {
            slideView.setCurrentSlideIndex(index)
        }

        override fun setSlideLocked(locked: Boolean) {
            slideView.setLocked(locked)
        }

        override fun setSheets(sheets: List<Slide>) {
            // Slides are converted to image links with Slides.toLinks before the slide view
            // receives them.
            slideView.setImageLinks(Slides.toLinks(sheets))
        }

        override fun setListenState(state: MediaState) {
            // MediaState is mapped to the control bar's own state type with toControlBarState.
            mediaControlBar.setState(state.toControlBarState())
        }

        override fun setListenControlBarVisibility(visible: Boolean) {
            when (visible) {
                true -> mediaControlBar.visibility = View.VISIBLE
                // GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
                false -> mediaControlBar.visibility = View.GONE
            }
        }

        override fun setListenDuration(duration: Int) {
            mediaControlBar.setDuration(duration)
        }

        override fun setListenPosition(position: Int) {
            mediaControlBar.setPosition(position)
        }
    }

    /**
     * Leaves full screen by having the host, cast to B1DetailActivity, close this fragment.
     */
    override fun onBackPressed() {
        (activity as B1DetailActivity?)!!.closeFSFragment()
    }

    override fun onResume() {
        super.onResume()
        // Registration follows super.onResume, and onPause drops the view before super.onPause, so
        // the two calls bracket the resumed period.
        getCoursePresenter()?.takeView(courseView)
    }

    override fun onPause() {
        getCoursePresenter()?.dropView(courseView)
        super.onPause()
    }

    /* Control Bar Actions */

    override fun onTogglePlay(aVoid: Void) {
        // With no course presenter, no dialog is shown and nothing is called.
        getCoursePresenter()?.let {
            // The dialog is dismissed on success, error and completion, so a failed or unbound toggle
            // does not leave it open. observeOn keeps dismiss on the main thread.
            val progressDialog = M2GProgressDialog.show(context)
            // bindToLifecycle ties the subscription to the fragment's lifecycle.
            it.toggleListen()
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        progressDialog.dismiss()
                    }, {
                        progressDialog.dismiss()
                    }, {
                        progressDialog.dismiss()
                    })
        }
    }

    /**
     * Follows the toggle pattern but gives only success and error handlers.
     */
    override fun onStopPlayback(aVoid: Void) {
        getCoursePresenter()?.let {
            val progressDialog = M2GProgressDialog.show(context)
            it.stopListen()
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        progressDialog.dismiss()
                    }, {
                        progressDialog.dismiss()
                    })
        }
    }

    override fun onSeekPosition(position: Int) {
        getCoursePresenter()?.let {
            val progressDialog = M2GProgressDialog.show(context)
            // The control bar's position is passed to the presenter unchanged.
            it.seekListenByUser(position)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        progressDialog.dismiss()
                    }, {
                        progressDialog.dismiss()
                    })
        }
    }


    companion object {

        /**
         * The reason's code is stored in the arguments Bundle under "fs_type" instead of a
         * constructor parameter, so it survives when the system re-creates the fragment.
         */
        @JvmStatic fun from(reason: FSReason): FSCourseListenFragment {
            return FSCourseListenFragment().apply {
                arguments = Bundle().apply { putInt("fs_type", reason.code) }
            }
        }
    }
}
