/*
 * Wires the landscape lesson screen's lesson and media control bars to the current
 * LessonPresenter, and draws presenter updates back onto the slides, the video view and both bars.
 * Bar events are turned into presenter observables with flatMap and bound to the fragment
 * lifecycle. The inner LessonLandscapeView receives presenter output between takeView in onResume
 * and dropView in onPause. Both faders are created in onViewCreated and are dereferenced with !!
 * in later callbacks, so those callbacks rely on the view having been created first. Zooming out
 * pauses everything and records whether to restart playback when the zoom returns.
 */
package com.lanmeto.music2gather.fragments.b1.lesson

import android.os.Bundle
import android.view.View
import com.lanmeto.music2gather.controller.LessonPresenter
import com.lanmeto.music2gather.data.api.model.Lesson
import com.lanmeto.music2gather.fragments.b1.LandscapeFragment
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.FadeAnimationHelper
import com.lanmeto.music2gather.helper.QuickAlert
import com.lanmeto.music2gather.options.DeviceOrientation
import com.lanmeto.music2gather.options.LessonState
import com.lanmeto.music2gather.rx.RxMediaPlayer
import com.lanmeto.music2gather.view.SimpleLessonView
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

class LessonLandscapeFragment : LandscapeFragment() {
    private var lessonBarFader: FadeAnimationHelper? = null
    private var mediaBarFader: FadeAnimationHelper? = null

    private val lessonView = LessonLandscapeView()
    /**
     * Set when zoom goes to 0 while the lesson was STARTED or INTERRUPT, and cleared when zoom 1
     * restarts playback, so playback that the user had paused stays paused.
     */
    private var resumePlayback = false

    /**
     * Looked up again on every access, so it follows whichever lesson presenter is current and is
     * null when there is no B1 presenter.
     */
    private val presenter: LessonPresenter?
        get() = getB1Presenter()?.currentLessonPresenter

    override fun onViewCreated(view: View, savedInstance: Bundle?) {
        super.onViewCreated(view, savedInstance)

        lessonBarFader = FadeAnimationHelper(lessonControlBar)
        mediaBarFader = FadeAnimationHelper(mediaControlBar)

        // Listeners are registered only if a presenter exists when the view is created; otherwise
        // neither bar is wired for this view.
        presenter?.apply {
            // lesson
            lessonControlBar.setOnTogglePlayListener {
                toggleLessonPausePlay()
            }
            // bindToLifecycle ends each subscription with the view lifecycle, and flatMap runs the
            // presenter call once per click.
            lessonControlBar.didClickStop()
                    .compose(bindToLifecycle())
                    .flatMap { stopLesson() }
                    .subscribe({}, { e -> Timber.e(e.toString()) })
            lessonControlBar.didClickBookmark()
                    .compose(bindToLifecycle())
                    .flatMap { seekLessonPositionByUser(it) }
                    .subscribe()

            // interrupt
            mediaControlBar.didMoveSeeker()
                    .compose(bindToLifecycle())
                    .flatMap { seekInterruptPositionByUser(it) }
                    .subscribe()
            mediaControlBar.didClickStop()
                    .compose(bindToLifecycle())
                    .flatMap { stopInterrupt() }
                    .subscribe()
            mediaControlBar.didTogglePlay()
                    .compose(bindToLifecycle())
                    .flatMap { toggleInterruptPausePlay() }
                    .subscribe()
            mediaControlBar.didTapLooping()
                    .compose(bindToLifecycle())
                    .subscribe({ toggleInterruptLooping() }, {
                        e -> e.printStackTrace()
                        Timber.e(e.toString())
                    })
        }
    }

    override fun onResume() {
        super.onResume()
        // From here on, the presenter can push state into lessonView until onPause drops it.
        presenter?.takeView(lessonView)
    }

    override fun onPause() {
        // The view is detached first, then any delayed fade-out still pending on either bar is
        // cancelled.
        presenter?.dropView(lessonView)
        lessonBarFader!!.revokeDelayFadeOut()
        mediaBarFader!!.revokeDelayFadeOut()
        super.onPause()
    }

    override fun onZoomChanged(zoom: Int) {
        presenter?.let { presenter ->
            when (zoom) {
                // Example: state STARTED gives resumePlayback = true, state PAUSED gives false;
                // pauseAll then runs, and take(1) keeps only its first emission.
                0 -> {
                    val lessonState = presenter.state
                    @Suppress("LiftReturnOrAssignment")
                    if (lessonState == LessonState.STARTED || lessonState == LessonState.INTERRUPT)
                        resumePlayback = true
                    else
                        resumePlayback = false
                    presenter.pauseAll()
                            .take(1)
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe()
                }
                // The flag is cleared before start(), so a second zoom-1 event does not start
                // playback again.
                1 -> {
                    if (resumePlayback) {
                        resumePlayback = false
                        presenter.start()
                                .compose(bindToLifecycle())
                                .subscribe()
                    } else {}
                }
                else -> {}
            }
        }
    }

    /**
     * Callback from the video surface; it toggles the interrupt, not the lesson, and observes the
     * result on the main thread.
     */
    override fun onToggleVideoPausePlay(aVoid: Void) {
        presenter?.toggleInterruptPausePlay()
                ?.compose(bindToLifecycle())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe()
    }

    override fun onSeekVideoTimePosition(position: Int) {
        presenter?.seekInterruptPositionByUser(position)
                ?.compose(bindToLifecycle())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe()
    }

    /**
     * A tap shows or hides only the bar for the current mode: the media bar during an interrupt,
     * otherwise the lesson bar.
     */
    override fun onSingleTapConfirmed(aVoid: Void) {
        presenter?.let { presenter ->
            if (presenter.isInterrupted) {
                mediaBarFader!!.toggle()
            }
            else {
                lessonBarFader!!.toggle()
            }
        }
    }

    /**
     * Inner class, so it reaches the fragment's views, faders and presenter directly.
     */
    inner class LessonLandscapeView : SimpleLessonView() {
        override fun supportOrientation(): DeviceOrientation {
            return DeviceOrientation.LANDSCAPE
        }

        /**
         * A non-null player is attached to the video view; null detaches the current one.
         */
        override fun setPlayerOfInterrupt(player: RxMediaPlayer?) {
            player?.let {
                Timber.i("setPlayerOfInterrupt [LAND]")
                videoView.takePlayer(player)
            } ?: run {
                Timber.i("setPlayerOfInterrupt (null) [LAND]")
                videoView.dropPlayer()
            }
        }

        /**
         * Returns to the slide layout: slides visible, cover and video gone, lesson bar faded in.
         */
        override fun reset() {
            slideView.visibility = View.VISIBLE
            coverImageView.visibility = View.GONE
            lessonBarFader!!.fadeIn(true)
            videoView.visibility = View.GONE
        }

        override fun setSlideImageLinks(slides: List<String>) {
            slideView.setImageLinks(slides)
        }

        override fun setSlideIndex(index: Int) {
            slideView.setCurrentSlideIndex(index)
        }

        override fun setSlideSwipeLocked(locked: Boolean) {
            slideView.setLocked(locked)
        }

        override fun setLessonDuration(duration: Int) {
            lessonControlBar.setDuration(duration)
        }

        override fun setLessonPosition(position: Int) {
            lessonControlBar.setPosition(position)
        }

        override fun setInterruptPosition(position: Int) {
            mediaControlBar.setPosition(position)
        }

        /**
         * The duration goes to both the media bar and the video view, so their timelines agree.
         */
        override fun setInterruptDuration(duration: Int) {
            mediaControlBar.setDuration(duration)
            videoView.setDuration(duration)
        }

        /**
         * Fades the lesson control bar in when visible is true and out otherwise.
         */
        override fun setMediaControlBarVisibility(visible: Boolean) {
            if (visible) {
                lessonBarFader!!.fadeIn(true)
            }
            else {
                lessonBarFader!!.fadeOut()
            }
        }

        override fun setInterrupts(interrupts: List<Lesson.Interrupt>) {
            // Interrupts become bookmarks on the lesson bar; clicking one seeks the lesson through
            // the bookmark stream set up in onViewCreated.
            val bookmarks = CommonUtils.interrupt2Bookmarks(interrupts)
            lessonControlBar.setBookmarks(bookmarks)
        }

        /**
         * Does nothing if the fragment is detached or the error has no message.
         */
        override fun setError(e: Throwable) {
            context?.let { context ->
                e.message?.let { message ->
                    QuickAlert.show(context, message)
                }
            }
        }

        /**
         * The first when sets which layer is shown and the second sets the bar state codes. PAUSED
         * matches no branch in the first when, so it leaves visibility unchanged.
         */
        override fun setLessonState(state: LessonState) {
            presenter?.let { presenter ->
                when (state) {
                    // Back to the lesson layer: the video is hidden and its player dropped, and
                    // the media bar fades out.
                    LessonState.STOPPED, LessonState.STARTED -> {
                        lessonContainer.visibility = View.VISIBLE
                        lessonBarFader!!.fadeIn(true)
                        videoView.visibility = View.INVISIBLE
                        mediaBarFader!!.fadeOut()
                        videoView.dropPlayer()
                    }
                    LessonState.INTERRUPT, LessonState.INTERRUPT_PAUSED -> {
                        // An audio interrupt swaps the bars, while a video interrupt swaps the
                        // lesson container for the video view. An interrupt that is neither
                        // changes nothing, as does a missing current interrupt.
                        presenter.currentInterrupt?.let { interrupt ->
                            if (interrupt.isAudio) {
                                lessonBarFader!!.fadeOut()
                                mediaBarFader!!.fadeIn(true)
                            }
                            else if (interrupt.isVideo) {
                                lessonContainer.visibility = View.INVISIBLE
                                videoView.visibility = View.VISIBLE
                            }
                        }
                    }
                    else -> {}
                }

                // control bar states: 0 = stopped, 1 = playing, 2 = paused
                when (state) {
                    LessonState.STARTED -> {
                        lessonControlBar.setState(1)
                    }
                    LessonState.PAUSED -> {
                        lessonControlBar.setState(2)
                    }
                    // Stopping resets both bars to 0.
                    LessonState.STOPPED -> {
                        lessonControlBar.setState(0)
                        mediaControlBar.setState(0)
                    }
                    // During an interrupt, only the media bar changes, and the lesson bar keeps
                    // its last state.
                    LessonState.INTERRUPT -> {
                        mediaControlBar.setState(1)
                    }
                    LessonState.INTERRUPT_PAUSED -> {
                        mediaControlBar.setState(2)
                    }
                }
            }
        }
    }
}
