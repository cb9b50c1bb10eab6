/*
 * Declares the calls a course screen receives: a nullable player, the subtitle line mode and slide
 * locking, course content such as sheets, subtitles, recommendations, cover and text fields, and
 * separate position, duration and state setters for the intro and for the listen track. It extends
 * PracticeView, so every implementer must also handle the practice setting callbacks declared
 * there. supportOrientation is the one member that returns a value rather than receiving one.
 */
package com.lanmeto.music2gather.view

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.Slide
import com.lanmeto.music2gather.data.api.model.Subtitle
import com.lanmeto.music2gather.options.DeviceOrientation
import com.lanmeto.music2gather.options.IntroType
import com.lanmeto.music2gather.options.MediaState
import com.lanmeto.music2gather.options.SubtitleLineMode
import com.lanmeto.music2gather.rx.RxMediaPlayer

/**
 * The interface for the course view.
 */
interface CourseView : PracticeView {

    fun reset()

    /**
     * Set the player to course view.
     */
    fun setPlayer(player: RxMediaPlayer?)

    // ================================================================================

    fun setSubtitleMode(mode: SubtitleLineMode)
    fun setSlideLocked(locked: Boolean)

    // ================================================================================

    fun setSheets(sheets: List<Slide>)
    fun setGenreAndMotivation(levels: List<JSON.FilterItem>, genre: JSON.FilterItem?, motivation: JSON.FilterItem?)
    fun setSubtitle(subtitle: String)
    /**
     * This overloads the String form and is chosen by argument types. It takes a position index
     * with a single Subtitle, while setSubtitles below takes the whole list.
     */
    fun setSubtitle(index: Int, subtitle: Subtitle)
    fun setRecommendations(recommendations: List<JSON.Product>)

    // Controls
    fun setSubtitles(subtitles: List<Subtitle>)
    fun setCover(cover: String)
    fun setSlideIndex(index: Int)
    fun setListenPosition(position: Int)
    fun setListenState(state: MediaState)
    fun setListenDuration(duration: Int)
    fun setTitle(title: String)
    fun setDescription(description: String)
    fun setCharity(charity: Boolean)
    fun setContentLocked(locked: Boolean)
    fun setIntroState(state: MediaState)

    fun setIntroType(type: IntroType)
    fun setIntroDuration(duration: Int)
    fun setIntroPosition(position: Int)
    fun supportOrientation(): DeviceOrientation

    /**
     * This is marked deprecated with an empty message, so callers get a compiler warning but no
     * replacement hint. Implementers must still override it.
     */
    @Deprecated("")
    fun setIntroductionControlBarVisibility(visible: Boolean)
    fun setListenControlBarVisibility(visible: Boolean)
}
