/*
 * Implements every LessonView member with an empty body, so a subclass overrides only the lesson,
 * interrupt or question calls it reacts to, and the rest are ignored. supportOrientation is the
 * single member with a result, PORTRAIT by default. Because the class is open, each override stays
 * open and any of them can be replaced.
 */
package com.lanmeto.music2gather.view

import com.lanmeto.music2gather.data.api.model.Lesson
import com.lanmeto.music2gather.data.api.model.Subtitle
import com.lanmeto.music2gather.options.DeviceOrientation
import com.lanmeto.music2gather.options.LessonState
import com.lanmeto.music2gather.options.SubtitleLineMode
import com.lanmeto.music2gather.rx.RxMediaPlayer

/**
 * Simplify the [LessonView] interface
 */
open class SimpleLessonView : LessonView {

    /**
     * Errors are dropped here, so a subclass that must surface failures needs its own body.
     */
    override fun setError(e: Throwable) {}
    override fun reset() {}

    // ================================================================================
    // Basic state control
    // ================================================================================

    override fun setLessonPosition(position: Int) {}
    override fun setLessonDuration(duration: Int) {}
    override fun setLessonState(state: LessonState) {}
    override fun setSubtitleMode(lineMode: SubtitleLineMode) {}
    override fun setSlideSwipeLocked(locked: Boolean) {}
    override fun setSlideImageLinks(slideLinks: List<String>) {}
    override fun setSlideIndex(index: Int) {}
    override fun setMediaControlBarVisibility(visible: Boolean) {}
    override fun setMediaPreparing(isPreparing: Boolean) {}
    override fun setSubtitleMaskVisible(visible: Boolean) {}

    // ================================================================================
    // Playing with interrupt
    // ================================================================================

    override fun setInterruptPosition(position: Int) {}
    override fun setInterruptDuration(duration: Int) {}
    override fun setInterruptLoopingEnabled(loopingEnabled: Boolean) {}
    override fun setInterruptSubtitles(subtitles: List<Subtitle>) {}
    override fun setInterruptSlideImageLinks(slideLinks: List<String>) {}

    /**
     * This accepts null, as the interface allows, and the empty body ignores any player passed.
     */
    override fun setPlayerOfInterrupt(player: RxMediaPlayer?) {}
    /**
     * This ignores the question, including null, along with its index and total.
     */
    override fun setQuestion(question: Lesson.Question?, index: Int, total: Int) {}
    override fun supportOrientation(): DeviceOrientation = DeviceOrientation.PORTRAIT

    // Playing lesson...
    override fun setInterrupts(interrupts: List<Lesson.Interrupt>) {}
    override fun setSubtitles(subtitles: List<Subtitle>) {}
}
