/*
 * Connects a course presenter's listening playback to this screen's media control bar and subtitle
 * views. The anonymous courseView turns presenter callbacks into control bar state, subtitle list
 * focus and single-line subtitle text. The presenter gets courseView in onResume and drops it in
 * onPause once pauseListen finishes. Play, seek, stop and subtitle-click events go to private
 * handlers that show a progress dialog while the presenter's observable runs. Every subscription
 * is bound to the fragment lifecycle.
 */
package com.lanmeto.music2gather.fragments.b1.course

import android.os.Bundle
import android.view.View

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.Subtitle
import com.lanmeto.music2gather.fragments.b1.B1ListenFragment
import com.lanmeto.music2gather.options.MediaState
import com.lanmeto.music2gather.options.SubtitleLineMode
import com.lanmeto.music2gather.options.SubtitleType
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.lanmeto.music2gather.view.DefaultCourseView

import rx.android.schedulers.AndroidSchedulers

class CourseListenFragment : B1ListenFragment() {
    /**
     * The same courseView instance is passed to both takeView and dropView, so it has to stay a
     * single per-fragment object.
     */
    private val courseView = object : DefaultCourseView() {

        override fun setListenState(state: MediaState) {
            mediaControlBar.setState(state.toControlBarState())
        }

        override fun setSubtitles(subtitles: List<Subtitle>) {
            subtitleAdapter.setSubtitles(subtitles, SubtitleType.LESSON)
        }

        override fun setSubtitle(index: Int, subtitle: Subtitle) {
            // The list row is focused, the single-line text is set and the row is scrolled to the
            // top with offset 0, so both subtitle modes show the same subtitle whichever is
            // visible.
            subtitleAdapter.setFocus(index)

            subtitleView.text = subtitle.text
            linearLayoutManager.scrollToPositionWithOffset(index, 0)
        }

        override fun setSubtitleMode(mode: SubtitleLineMode) {
            // Both views are hidden first and then one is shown, so exactly one is visible; any
            // mode other than MULTI_LINE shows the single-line view.
            recyclerView.visibility = View.INVISIBLE
            subtitleView.visibility = View.INVISIBLE

            if (SubtitleLineMode.MULTI_LINE == mode) {
                recyclerView.visibility = View.VISIBLE
            } else {
                subtitleView.visibility = View.VISIBLE
            }
        }

        override fun setListenControlBarVisibility(visible: Boolean) {
            if (visible) {
                mediaControlBar.visibility = View.VISIBLE
            } else {
                // GONE, not INVISIBLE, so the hidden bar also gives up its layout space.
                mediaControlBar.visibility = View.GONE
            }
        }

        override fun setListenDuration(duration: Int) {
            mediaControlBar.setDuration(duration)
        }

        override fun setListenPosition(position: Int) {
            mediaControlBar.setPosition(position)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each stream is observed on the main thread because its handler opens a progress dialog;
        // errors go to RxUtils.silentError instead of the handler.
        mediaControlBar.didTogglePlay()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    onToggleListen()
                }, RxUtils.silentError())

        mediaControlBar.didMoveSeeker()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ integer ->
                    onSeekPosition(integer)
                }, RxUtils.silentError())

        mediaControlBar.didClickStop()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    onStopListen()
                }, RxUtils.silentError())

        // Here the offset works like this: a subtitle whose from is 12000 seeks to 12080.
        subtitleAdapter.didClickSubtitle()
                .compose(bindToLifecycle())
                // seek slightly past the start of the clicked subtitle
                .map { it.subtitle.from + 80 }
                .subscribe({ pos ->
                    onSeekPosition(pos)
                }, RxUtils.silentError())

        // findViewById can return null, so the click listener is set only when the layout has a
        // subtitleModeButton.
        val modeButton = view.findViewById<View>(R.id.subtitleModeButton);
        modeButton?.setOnClickListener {
            getCoursePresenter()?.toggleSubtitleMode()
        }
    }


    override fun onResume() {
        super.onResume()

        // Attached on every resume, paired with the deferred dropView in onPause.
        getCoursePresenter()?.takeView(courseView)
    }

    override fun onPause() {
        // The view is dropped once pauseListen emits, completes empty or fails, so the presenter
        // can still push the paused state to courseView first.
        getCoursePresenter()?.let { presenter ->
            presenter.pauseListen()
                    .compose(bindToLifecycle())
                    .defaultIfEmpty(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                        presenter.dropView(courseView)
                    }) { err ->
                        presenter.dropView(courseView)
                    }
        }

        // super.onPause runs at once, and dropView is called later when the pause subscription
        // fires.
        super.onPause()
    }

    /**
     * Shows a progress dialog and dismisses it on the first emitted state or on an error; the
     * subscriber does nothing with the state itself.
     */
    private fun onSeekPosition(pos: Int) {
        getCoursePresenter()?.let { presenter ->

            val dialog = M2GProgressDialog.show(context)

            presenter.seekListenByUser(pos)
                    .compose(bindToLifecycle())
                    .doOnNext { state ->
                        dialog.dismiss()
                    }
                    .doOnError { err ->
                        dialog.dismiss()
                    }
                    .subscribe({ state ->
                    }) { err ->
                    }
        }
    }

    /**
     * Same dialog pattern as seeking: it is dismissed on the first stop state or on an error, and
     * nothing happens without a presenter.
     */
    private fun onStopListen() {
        getCoursePresenter()?.let { presenter ->

            val progressDialog = M2GProgressDialog.show(context)
            presenter.stopListen()
                    .compose(bindToLifecycle())
                    .doOnNext { state ->
                        progressDialog.dismiss()
                    }
                    .doOnError { err ->
                        progressDialog.dismiss()
                    }
                    .subscribe({ state ->

                    }) { err ->

                    }
        }
    }

    /**
     * Unlike seek and stop, the dialog is also dismissed on completion, so it closes even if
     * toggleListen completes without emitting.
     */
    private fun onToggleListen() {
        getCoursePresenter()?.let { presenter ->

            val progressDialog = M2GProgressDialog.show(context)

            presenter.toggleListen()
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { state ->
                        progressDialog.dismiss()
                    }
                    .doOnError { err ->
                        progressDialog.dismiss()
                    }
                    .doOnCompleted { progressDialog.dismiss() }
                    .subscribe({ state ->

                    }) { err ->

                    }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): CourseListenFragment {
            // Takes no arguments and sets none.
            return CourseListenFragment()
        }
    }
}
