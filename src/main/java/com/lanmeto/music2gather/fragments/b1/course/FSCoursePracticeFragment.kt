/*
 * Full-screen practice mode driven by a course presenter. Course updates go to the slide view and
 * the practice control bar. The practice presenter the base class works with is the one owned by
 * the course presenter. The view is registered only between onResume and onPause, and the
 * accompaniment toggle goes to the course presenter.
 */
package com.lanmeto.music2gather.fragments.b1.course

import android.os.Bundle

import com.lanmeto.music2gather.activities.B1DetailActivity
import com.lanmeto.music2gather.controller.CoursePresenter
import com.lanmeto.music2gather.controller.PracticePresenter
import com.lanmeto.music2gather.data.api.model.Slide
import com.lanmeto.music2gather.fragments.b1.FSPracticeFragment
import com.lanmeto.music2gather.helper.Slides
import com.lanmeto.music2gather.options.FSReason
import com.lanmeto.music2gather.options.PracticeState
import com.lanmeto.music2gather.view.CourseView
import com.lanmeto.music2gather.view.DefaultCourseView

import kotlin.jvm.JvmStatic

/**
 * [FSPracticeFragment] in the scope of [CoursePresenter].
 */
class FSCoursePracticeFragment : FSPracticeFragment() {

    /**
     * Forwards each presenter callback to the matching setter on the slide view or the practice
     * control bar.
     */
    private val courseView: CourseView = object : DefaultCourseView() {

        override fun setSlideIndex(index: Int) {
            slideView.setCurrentSlideIndex(index)
        }

        override fun setSlideLocked(locked: Boolean) {
            slideView.setLocked(locked)
        }

        override fun setSheets(sheets: List<Slide>) {
            slideView.setImageLinks(Slides.toLinks(sheets))
        }

        override fun setPracticeState(state: PracticeState) {
            practiceControlBar.setPracticing(state)
        }

        override fun setAccompanimentEnabled(available: Boolean) {
            // Enabled and available are separate flags, and each has its own setter on the bar.
            practiceControlBar.setAccompanimentEnabled(available)
        }

        override fun setAccompanimentAvailable(available: Boolean) {
            practiceControlBar.setAccompanimentAvailable(available)
        }

        override fun onMetronomeStateChanged(on: Boolean) {
            practiceControlBar.setMetronomeState(on)
        }

        override fun onBPMChanged(bpm: Int) {
            practiceControlBar.setBpm(bpm)
        }

        override fun onBluetoothPedalEnableChanged(enabled: Boolean) {
            practiceControlBar.setBluetoothState(enabled)
        }

        override fun onAudioRecordEnabledChanged(enabled: Boolean) {
            practiceControlBar.setAudioRecordEnabled(enabled)
        }
    }

    /**
     * The safe call skips the close when the fragment has no activity.
     */
    override fun onBackPressed() {
        (activity as B1DetailActivity?)?.closeFSFragment()
    }

    override fun getPracticePresenter(): PracticePresenter? {
        // Returns null when no course presenter is present.
        return getCoursePresenter()?.practicePresenter
    }

    override fun onResume() {
        super.onResume()
        getCoursePresenter()?.takeView(courseView)
    }

    override fun onPause() {
        getCoursePresenter()?.dropView(courseView)
        super.onPause()
    }

    /* Control Bar Actions */

    override fun toggleAccompaniment(aVoid: Void) {
        // The action goes to the course presenter with no progress dialog and no observed result.
        getCoursePresenter()?.toggleAccompaniment()
    }


    companion object {

        /**
         * Puts the reason's code in the arguments under "fs_type", the same key the listen
         * fragment uses.
         */
        @JvmStatic fun from(reason: FSReason): FSCoursePracticeFragment {
            return FSCoursePracticeFragment().apply {
                arguments = Bundle().apply { putInt("fs_type", reason.code) }
            }
        }
    }
}
