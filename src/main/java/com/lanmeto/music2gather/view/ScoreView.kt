/*
 * Declares the calls a score screen receives: slides and slide index, genre and introduction,
 * cover, subtitles, media position, duration and state, subtitle mode, slide locking and control
 * bar visibility. It also carries the PracticeView members it extends.
 */
package com.lanmeto.music2gather.view

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.Slide
import com.lanmeto.music2gather.data.api.model.Subtitle
import com.lanmeto.music2gather.options.MediaState
import com.lanmeto.music2gather.options.SubtitleLineMode

/**
 * The view interface of a score.
 */
interface ScoreView : PracticeView {
    fun reset()

    fun setSlides(slides: List<Slide>)
    /**
     * genre is nullable, so implementers must accept a missing genre.
     */
    fun setGenre(genre: JSON.FilterItem?)

    fun setIntroduction(introduction: String)

    fun setCharity(isCharity: Boolean)
    fun setCover(coverLink: String)
    fun setPosition(position: Int)
    fun setSubtitle(index: Int, subtitle: Subtitle)
    fun setSubtitles(subtitles: List<Subtitle>)
    fun setDuration(duration: Int)
    fun setState(state: MediaState)
    fun setSlideIndex(index: Int)
    fun setSubtitleMode(mode: SubtitleLineMode)
    fun setSlideLocked(locked: Boolean)
    fun setMediaControlBarVisibility(visibility: Boolean)
}
