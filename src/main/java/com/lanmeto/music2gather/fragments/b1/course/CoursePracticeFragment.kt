/*
 * Connects the course presenter's practice features to the practice control bar. The anonymous
 * courseView forwards practice state, accompaniment, metronome, BPM, Bluetooth pedal and recording
 * changes to practiceControlBar. It is attached in onResume and detached at once in onPause.
 * Toggling practice goes through B1DetailActivity, which opens a full-screen practice fragment
 * once practicing starts.
 */
package com.lanmeto.music2gather.fragments.b1.course

import com.lanmeto.music2gather.activities.B1DetailActivity
import com.lanmeto.music2gather.controller.PracticePresenter
import com.lanmeto.music2gather.fragments.b1.B1PracticeFragment
import com.lanmeto.music2gather.options.PracticeState
import com.lanmeto.music2gather.view.DefaultCourseView

class CoursePracticeFragment : B1PracticeFragment() {
    /**
     * Passed as the same instance to takeView and dropView.
     */
    private val courseView = object : DefaultCourseView() {
        override fun setPracticeState(state: PracticeState) {
            practiceControlBar.setPracticing(state)
        }

        override fun setAccompanimentAvailable(available: Boolean) {
            practiceControlBar.setAccompanimentAvailable(available)
        }

        override fun setAccompanimentEnabled(available: Boolean) {
            practiceControlBar.setAccompanimentEnabled(available)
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

    override fun onResume() {
        super.onResume()

        getCoursePresenter()?.takeView(courseView)

    }

    override fun onPause() {
        // Dropped right away before super.onPause, unlike the listen fragment, which waits for
        // pauseListen.
        getCoursePresenter()?.dropView(courseView)

        super.onPause()
    }

    override fun onTogglePractice(aVoid: Void?) {
        // A null activity skips the toggle entirely.
        val activity = activity as B1DetailActivity?

        activity?.togglePractice { state ->
            if (PracticeState.PRACTICING == state) {
                // The full-screen fragment opens only when the callback reports PRACTICING, not
                // when practice stops.
                activity.openFSFragment(FSCoursePracticeFragment())
            }
        }
    }

    override fun getPracticePresenter(): PracticePresenter? {
        // Null whenever there is no course presenter.
        return getCoursePresenter()?.getPracticePresenter()
    }

    override fun onToggleAccompaniment(aVoid: Void?) {
        getCoursePresenter()?.toggleAccompaniment()

    }

    companion object {
        @JvmStatic
        fun newInstance(): CoursePracticeFragment {
            return CoursePracticeFragment()
        }
    }
}
