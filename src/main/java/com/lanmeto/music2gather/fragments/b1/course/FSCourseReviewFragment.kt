/*
 * Full-screen review mode driven by a course presenter. It handles only sheet updates, turning
 * slides into image links for the slide view. The view is registered in onResume and dropped in
 * onPause.
 */
package com.lanmeto.music2gather.fragments.b1.course

import android.support.annotation.UiThread

import com.lanmeto.music2gather.activities.B1DetailActivity
import com.lanmeto.music2gather.controller.CoursePresenter
import com.lanmeto.music2gather.data.api.model.Slide
import com.lanmeto.music2gather.fragments.b1.FSReviewFragment
import com.lanmeto.music2gather.helper.Slides
import com.lanmeto.music2gather.view.CourseView
import com.lanmeto.music2gather.view.DefaultCourseView

/**
 * [FSReviewFragment] in the scope of [CoursePresenter].
 */
class FSCourseReviewFragment : FSReviewFragment() {

    private val courseView: CourseView = object : DefaultCourseView() {

        // Marked @UiThread because it touches slideView.
        @UiThread
        override fun setSheets(sheets: List<Slide>) {
            slideView.setImageLinks(Slides.toLinks(sheets))
        }
    }

    /**
     * Back asks the host B1DetailActivity to close the full-screen fragment.
     */
    override fun onBackPressed() {
        (activity as B1DetailActivity?)!!.closeFSFragment()
    }

    override fun onResume() {
        super.onResume()
        getCoursePresenter()?.takeView(courseView)
    }

    override fun onPause() {
        getCoursePresenter()?.dropView(courseView)
        super.onPause()
    }
}
