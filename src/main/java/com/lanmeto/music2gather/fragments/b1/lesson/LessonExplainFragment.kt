/*
 * Shows a lesson's subtitles and two control bars, one for the lesson and one for interrupts, and
 * passes user actions to the presenter from getPresenter(). Clicks on bars, subtitle rows and
 * EditMemo bus events become lifecycle-bound Rx streams that call presenter methods. Results come
 * back two ways: through the overridden setX view methods and through the presenter's
 * subtitleChanges and stateChanges streams, observed on the main thread. The presenter is attached
 * in onResume and detached in onPause. subtitleIndex and the adapter's type link a subtitle click
 * to the later filtering of subtitle changes and to the choice of lesson or interrupt seeking.
 */
package com.lanmeto.music2gather.fragments.b1.lesson

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.B1DetailActivity
import com.lanmeto.music2gather.adpater.SubtitleAdapter
import com.lanmeto.music2gather.data.SubtitleChange
import com.lanmeto.music2gather.data.api.model.Lesson
import com.lanmeto.music2gather.data.api.model.Subtitle
import com.lanmeto.music2gather.data.event.EditMemo
import com.lanmeto.music2gather.data.event.ExpandB1Header
import com.lanmeto.music2gather.fragments.b1.AbstractLessonFragment
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.options.DeviceOrientation
import com.lanmeto.music2gather.options.InterruptType
import com.lanmeto.music2gather.options.LessonState
import com.lanmeto.music2gather.options.SubtitleLineMode
import com.lanmeto.music2gather.options.SubtitleType
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.LessonControlBar
import com.lanmeto.music2gather.ui.LinkTextView
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.lanmeto.music2gather.ui.MediaControlBar
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import timber.log.Timber

class LessonExplainFragment: AbstractLessonFragment() {

    companion object {
        fun newInstance(): LessonExplainFragment {
            return LessonExplainFragment()
        }
    }

    /**
     * These views are assigned in onCreateView, and every setter below reads them, so any setter
     * called before the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var subtitleRecyclerView: RecyclerView
    private lateinit var interruptControlBar: MediaControlBar
    private lateinit var lessonControlBar: LessonControlBar

    private lateinit var subtitleButton: ImageButton
    private lateinit var subtitleView: LinkTextView
    private lateinit var subtitleMaskView: View

    /**
     * Assigned only inside the presenter block of onCreateView. setInterruptSubtitles and
     * onSubtitleChanged read it, so it stays unset if no presenter existed when the view was
     * built.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * The adapter records whether it holds lesson or interrupt subtitles, and onSubtitleClicked
     * uses that type to pick which position to seek.
     */
    private val subtitleAdapter = SubtitleAdapter()

    /**
     * While media is preparing, screen touches are disabled so no seek or toggle starts on unready
     * media.
     */
    override fun setMediaPreparing(isPreparing: Boolean) {
        setScreenTouchEnabled(!isPreparing)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_lesson_explan, container, false)

        subtitleRecyclerView = view.findViewById<RecyclerView>(R.id.subtitleRecyclerView)
        lessonControlBar = view.findViewById<LessonControlBar>(R.id.lesson_controller)
        interruptControlBar = view.findViewById<MediaControlBar>(R.id.interrupt_audio_controller)
        subtitleButton = view.findViewById<ImageButton>(R.id.subtitleModeButton)
        subtitleView = view.findViewById<LinkTextView>(R.id.subtitle)
        subtitleMaskView = view.findViewById(R.id.subtitleMaskView)

        subtitleButton.setOnClickListener { getPresenter()?.toggleSubtitleMode() }
        // The button may be missing from the layout, hence the safe call; the cast requires the
        // host activity to be a B1DetailActivity.
        view.findViewById<View?>(R.id.show_all_my_records)
                ?.setOnClickListener {
                    (activity as B1DetailActivity).openPracticeMemo(1)
                }

        // Every subscription is set up only when a presenter exists, ends with the fragment's
        // lifecycle, and most route errors to RxUtils.silentError.
        getPresenter()?.let { presenter ->
            lessonControlBar
                    .didClickBookmark()
                    .compose(bindToLifecycle())
                    .subscribe(Action1<Int> { seekLessonPositionByUser(it) }, RxUtils.silentError())

            lessonControlBar.setOnTogglePlayListener {
                Timber.d(" " + System.currentTimeMillis())
                toggleLessonPausePlay()
            }

            // onErrorResumeNext turns a failed stop into an empty result, so the error never
            // reaches the outer click stream and later stop clicks still work.
            lessonControlBar.didClickStop()
                    .compose(bindToLifecycle())
                    .flatMap { presenter.stopAny().onErrorResumeNext(Observable.empty()) }
                    .subscribe({  }, RxUtils.silentError())
            lessonControlBar.didTapMenu()
                    .compose(bindToLifecycle())
                    .subscribe { rxBus.post(ExpandB1Header.Event) }

            interruptControlBar.didTogglePlay()
                    .compose(bindToLifecycle())
                    .flatMap { presenter.toggleInterruptPausePlay().onErrorResumeNext(Observable.empty()) }
                    .subscribe({ }, RxUtils.silentError())

            interruptControlBar.didClickStop()
                    .compose(bindToLifecycle())
                    .flatMap { presenter.stopInterrupt() }
                    .subscribe({ }, RxUtils.silentError())

            interruptControlBar.didMoveSeeker()
                    .compose(bindToLifecycle())
                    .flatMap { presenter.seekInterruptPositionByUser(it) }
                    .subscribe({ }, RxUtils.silentError())

            interruptControlBar.didTapLooping()
                    .compose(bindToLifecycle())
                    .subscribe({ presenter.toggleInterruptLooping() }, RxUtils.silentError())

            // Subtitle and state updates are moved to the main thread because their handlers
            // change views.
            presenter.subtitleChanges()
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ c -> onSubtitleChanged(c) }, RxUtils.silentError())


            presenter.stateChanges()
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onLessonStateChanged(it) }, RxUtils.silentError())

            linearLayoutManager = LinearLayoutManager(context)
            subtitleRecyclerView.layoutManager = linearLayoutManager
            subtitleRecyclerView.adapter = subtitleAdapter
            subtitleAdapter.didClickSubtitle()
                    .compose(bindToLifecycle())
                    .subscribe({ onSubtitleClicked(it) })

            // Opening a memo editor, signalled by an EditMemo event on the bus, pauses all
            // playback.
            rxBus
                    .subscribe(EditMemo::class.java)
                    .compose(bindToLifecycle())
                    .flatMap { presenter.pauseAll() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, RxUtils.silentError())

        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // The presenter drives this view only while the fragment is resumed; dropView in onPause
        // ends that before the fragment is paused.
        getPresenter()?.takeView(this)
    }

    override fun onPause() {
        getPresenter()?.dropView(this)
        super.onPause()
    }

    override fun setSubtitleMode(lineMode: SubtitleLineMode) {
        // In multi-line mode the scrolling list replaces the single-line text; the button icon
        // shows the mode now active.
        if (SubtitleLineMode.MULTI_LINE == lineMode) {
            subtitleView.visibility = View.INVISIBLE
            subtitleRecyclerView.visibility = View.VISIBLE
            subtitleButton.setBackgroundResource(R.drawable.icon_view_text_more)
        } else {
            subtitleButton.setBackgroundResource(R.drawable.icon_view_text_single)
            subtitleView.visibility = View.VISIBLE
            subtitleRecyclerView.visibility = View.INVISIBLE
        }
    }

    /**
     * Lesson subtitles replace the adapter contents and the first line is shown in the single-line
     * view; an empty list leaves the previous single-line text on screen.
     */
    override fun setSubtitles(subtitles: List<Subtitle>) {

        Timber.d("setSubtitles, count:%d", subtitles.size)
        subtitleAdapter.setSubtitles(subtitles, SubtitleType.LESSON)
        if (!subtitles.isEmpty()) {
            subtitleView.setTextViewHTML(subtitles[0].text)
        }
    }

    /**
     * Interrupt subtitles replace the lesson list in the same adapter, and focus and scroll reset
     * to the first line.
     */
    override fun setInterruptSubtitles(subtitles: List<Subtitle>) {

        Timber.d("setInterruptSubtitles, count:%d", subtitles.size)
        subtitleAdapter.setSubtitles(subtitles, SubtitleType.INTERRUPT)
        subtitleAdapter.setFocus(0)
        linearLayoutManager.scrollToPositionWithOffset(0, 0)
    }

    override fun setLessonDuration(duration: Int) {
        lessonControlBar.setDuration(duration)
    }

    override fun setLessonPosition(position: Int) {
        lessonControlBar.setPosition(position)
    }

    override fun setMediaControlBarVisibility(visible: Boolean) {
        if (visible) {
            lessonControlBar.visibility = View.VISIBLE
        } else {
            lessonControlBar.visibility = View.GONE
        }
    }

    override fun setInterrupts(interrupts: List<Lesson.Interrupt>) {
        // Interrupts are shown as bookmarks on the lesson bar; clicking one goes through
        // seekLessonPositionByUser.
        val bookmarks = CommonUtils.interrupt2Bookmarks(interrupts)
        lessonControlBar.setBookmarks(bookmarks)
    }

    /**
     * The lesson states drive lessonControlBar and the interrupt states drive interruptControlBar, using 0
     * for stopped, 1 for playing and 2 for paused. Any other state changes nothing.
     */
    override fun setLessonState(state: LessonState) {

        if (LessonState.STOPPED == state) {
            lessonControlBar.setState(0)
            // A stopped lesson also posts ExpandB1Header, the same event the menu tap sends.
            rxBus.post(ExpandB1Header.Event)
        } else if (LessonState.PAUSED == state) {
            lessonControlBar.setState(2)
        } else if (LessonState.STARTED == state) {
            lessonControlBar.setState(1)
        } else if (LessonState.INTERRUPT == state) {
            interruptControlBar.setState(1)
        } else if (LessonState.INTERRUPT_PAUSED == state) {
            interruptControlBar.setState(2)
        }
    }

    override fun setInterruptPosition(position: Int) {
        interruptControlBar.setPosition(position)
    }

    override fun setInterruptDuration(duration: Int) {
        interruptControlBar.setDuration(duration)
    }

    override fun setInterruptLoopingEnabled(loopingEnabled: Boolean) {
        interruptControlBar.setLooping(loopingEnabled)
    }

    override fun supportOrientation(): DeviceOrientation {
        return DeviceOrientation.PORTRAIT
    }

    /**
     * Seeks to a clicked subtitle line, showing a progress dialog until the seek reports its first
     * state.
     */
    private fun onSubtitleClicked(change: SubtitleChange) {

        val presenter = getPresenter()

        if (presenter == null) {
            Timber.e("Presenter is null")
            return
        }
        // A click during a running seek is ignored so two seeks never overlap.
        if (presenter.isSeekingPosition()) return
        // seek just past the start of the clicked subtitle
        val wait = change.subtitle.from + 10

        var observable: Observable<LessonState>? = null
        // Lesson subtitles seek only when the presenter allows it, while interrupt subtitles
        // always seek. For example, a lesson line with from = 12000 seeks to 12010 when enabled
        // and does nothing otherwise.
        if (SubtitleType.LESSON == subtitleAdapter.type) {
            if (presenter.isSeekLessonBySubtitleEnabled()) {
                observable = presenter.seekLessonPositionByUser(wait)
            }
        } else {
            observable = presenter.seekInterruptPositionByUser(wait)
        }

        if (observable != null) {
            // Set before the seek so onSubtitleChanged can skip the change for the line just
            // before the clicked one; clicking index 5 makes a change reporting index 4 be
            // ignored.
            subtitleIndex = change.index
            var dialog = M2GProgressDialog.show(context)

            // The dialog closes on the first emitted state or on error. If the fragment's
            // lifecycle ends the stream first, the dialog closes when it is unsubscribed.
            observable.compose(bindToLifecycle())
                    .doOnUnsubscribe { dialog.dismiss() }
                    .doOnNext { dialog.dismiss() }
                    .doOnError { dialog.dismiss() }
                    .subscribe( {}, RxUtils.silentError())

        }
    }

    /**
     * Starts at 0, so the filter in onSubtitleChanged compares against -1 and lets every
     * non-negative index through until a subtitle is clicked.
     */
    private var subtitleIndex: Int = 0

    /**
     * Moves the list focus and the single-line text to the presenter's current subtitle, unless
     * the change is filtered by subtitleIndex.
     */
    private fun onSubtitleChanged(c: SubtitleChange) {
        if (c.index == subtitleIndex - 1) return
        Timber.v("onSubtitleChanged:%s", c.toString())
        subtitleAdapter.setFocus(c.index)
        val subtitle = c.subtitle
        subtitleView.setTextViewHTML(subtitle.text)
        // Scrolls so the line before the focused one sits at the top; for index 7, row 6 is at the
        // top and row 7 below it.
        linearLayoutManager.scrollToPositionWithOffset(c.index -1, 0)
    }

    /**
     * Bookmark clicks seek the lesson. Unlike subtitle clicks, errors go to onError, and reaching
     * an interrupt hides the lesson bar right away.
     */
    private fun seekLessonPositionByUser(position: Int) {
        val presenter = getPresenter()
        val dialog: ProgressDialog
        if (presenter != null) {
            dialog = M2GProgressDialog.show(context)
            presenter.seekLessonPositionByUser(position)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { dialog.dismiss() }
                    .doOnError { dialog.dismiss() }
                    .subscribe({
                        if (it == LessonState.INTERRUPT) {
                            lessonControlBar.visibility = View.GONE
                        }
                    }, { e -> onError(e)})
        }
    }

    /**
     * Shows a progress dialog while the presenter toggles the lesson; the dialog closes on the
     * first result or on error.
     */
    private fun toggleLessonPausePlay() {
        Timber.d("KKKKKKK toggleLessonPausePlay:" + System.currentTimeMillis())
        val presenter = getPresenter()
        if (presenter != null) {
            val dialog = M2GProgressDialog.show(context)
            presenter.toggleLessonPausePlay()
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { dialog.dismiss() }
                    .doOnError { dialog.dismiss() }
                    .subscribe({}, { e -> onError(e)})
        } else {
            Timber.e("failed to toggleLessonPausePlay... presenter is null")
        }
    }

    /**
     * List focus is disabled only in the STOPPED state. When the presenter reports an interrupt,
     * the lesson bar is hidden. An AUDIO interrupt then shows the interrupt bar, and a QUESTION
     * interrupt shows the lesson bar again.
     */
    private fun onLessonStateChanged(state: LessonState ) {
        subtitleAdapter.setFocusEnabled(state != LessonState.STOPPED)

        val presenter = getPresenter()
        if (presenter != null) {
            if (presenter.isInterrupted()) {
                lessonControlBar.visibility = View.GONE

                val interrupt = presenter.getCurrentInterrupt()
                if (interrupt != null) {
                    if (InterruptType.AUDIO == interrupt.type) {
                        interruptControlBar.visibility = View.VISIBLE
                    } else if (InterruptType.QUESTION == interrupt.type) {
                        lessonControlBar.visibility = View.VISIBLE
                    }
                }
            } else if (LessonState.STARTED == state) {
                lessonControlBar.visibility = View.VISIBLE
                interruptControlBar.visibility = View.GONE
            }
        } else {
            Timber.e("presenter is null")
        }
    }

    /**
     * The mask view covers the subtitles when visible and takes no layout space when hidden.
     */
    override fun setSubtitleMaskVisible(visible: Boolean) {
        if (visible) {
            subtitleMaskView.visibility = View.VISIBLE
        } else {
            subtitleMaskView.visibility = View.GONE
        }
    }


}
