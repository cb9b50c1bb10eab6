/*
 * Declares the calls a lesson screen receives: position, duration and state of the main lesson,
 * plus a parallel set for interrupts. Interrupts come with their own nullable player, looping
 * flag, subtitles, slide links, position and duration. Questions arrive with their index and
 * total, and errors arrive as a Throwable. supportOrientation is the only member that returns a
 * value.
 */
package com.lanmeto.music2gather.view

import com.lanmeto.music2gather.data.api.model.Lesson
import com.lanmeto.music2gather.data.api.model.Subtitle
import com.lanmeto.music2gather.options.DeviceOrientation
import com.lanmeto.music2gather.options.LessonState
import com.lanmeto.music2gather.options.SubtitleLineMode
import com.lanmeto.music2gather.rx.RxMediaPlayer

/**
 * The view of a lesson.
 */
interface LessonView {

    fun reset()

    fun setLessonPosition(position: Int)
    fun setLessonDuration(duration: Int)
    fun setLessonState(state: LessonState)

    fun setInterrupts(interrupts: List<Lesson.Interrupt>)
    fun setPlayerOfInterrupt(player: RxMediaPlayer?)
    fun setInterruptLoopingEnabled(loopingEnabled: Boolean)

    fun setSlideIndex(index: Int)
    fun setSlideImageLinks(slideLinks: List<String>)
    fun setInterruptSlideImageLinks(slideLinks: List<String>)
    fun setSlideSwipeLocked(locked: Boolean)

    fun setSubtitles(subtitles: List<Subtitle>)
    fun setInterruptSubtitles(subtitles: List<Subtitle>)
    fun setSubtitleMode(lineMode: SubtitleLineMode)

    fun setMediaControlBarVisibility(visible: Boolean)
    fun setMediaPreparing(isPreparing: Boolean)

    /**
     * question is nullable, so implementers must handle null alongside index and total.
     */
    fun setQuestion(question: Lesson.Question?, index: Int, total: Int)
    fun setSubtitleMaskVisible(visible: Boolean)

    fun setInterruptPosition(position: Int)
    fun setInterruptDuration(duration: Int)
    fun setError(e: Throwable)

    fun supportOrientation(): DeviceOrientation
}
