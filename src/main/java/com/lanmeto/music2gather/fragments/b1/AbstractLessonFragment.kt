/*
 * Base for lesson screens that implement LessonView with empty defaults, so each subclass
 * overrides only the updates it draws. getPresenter finds this screen's LessonPresenter through a
 * token in the fragment arguments. It looks the token up in the presenter center owned by the
 * hosting activity, and it fixes the orientation to portrait.
 */
package com.lanmeto.music2gather.fragments.b1

import com.lanmeto.music2gather.controller.LessonPresenter
import com.lanmeto.music2gather.data.api.model.Lesson
import com.lanmeto.music2gather.data.api.model.Subtitle
import com.lanmeto.music2gather.options.DeviceOrientation
import com.lanmeto.music2gather.options.LessonState
import com.lanmeto.music2gather.options.SubtitleLineMode
import com.lanmeto.music2gather.rx.RxMediaPlayer
import com.lanmeto.music2gather.view.LessonView

/**
 * A base class of the lesson UI element
 */
abstract class AbstractLessonFragment : B1Fragment(), LessonView {

    /**
     * Returns null when the fragment has no arguments or no hosting activity. If the token key is
     * absent, the fixed fallback string is looked up instead, and what that returns is up to
     * findLessonPresenter.
     */
    protected fun getPresenter(): LessonPresenter? {
        val arguments = getArguments()
        if (arguments != null) {
            val token = arguments.getString("lesson_controller_token", "INVALID_LESSON_TOKEN")
            return getB1Presenter()?.findLessonPresenter(token)
        }
        return null
    }

    /**
     * Subclasses that need another orientation override this; by default every lesson screen is
     * portrait.
     */
    override fun supportOrientation(): DeviceOrientation {
        return DeviceOrientation.PORTRAIT
    }

    /**
     * Every view update below is a no-op, so a presenter call that a subclass does not override is
     * silently ignored.
     */
    open override fun setQuestion(question: Lesson.Question?, index: Int, total: Int) { }
    open override fun setLessonState(state: LessonState) { }
    open override fun setSlideIndex(index: Int) { }
    open override fun setSlideImageLinks(slides: List<String>) { }
    open override fun setSlideSwipeLocked(locked: Boolean) { }
    open override fun setLessonDuration(duration: Int) { }
    open override fun setLessonPosition(position: Int) { }
    open override fun setPlayerOfInterrupt(player: RxMediaPlayer?) { }
    open override fun setSubtitles(subtitles: List<Subtitle>) { }
    open override fun setInterruptSubtitles(subtitles: List<Subtitle>) { }
    open override fun setSubtitleMode(lineMode: SubtitleLineMode) { }
    open override fun setSubtitleMaskVisible(visible: Boolean) { }
    open override fun setInterrupts(interrupts: List<Lesson.Interrupt>) { }
    open override fun setInterruptDuration(duration: Int) { }
    open override fun setInterruptPosition(position: Int) { }
    open override fun setInterruptLoopingEnabled(loopingEnabled: Boolean) { }
    open override fun setMediaPreparing(isPreparing: Boolean) { }
    open override fun setMediaControlBarVisibility(visible: Boolean) { }
    open override fun setInterruptSlideImageLinks(links: List<String>) { }
    open override fun setError(e: Throwable) { }
    open override fun reset() { }

}
