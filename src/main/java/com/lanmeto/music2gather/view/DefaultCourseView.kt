/*
 * Implements CourseView, including the members it inherits from PracticeView, with an empty body
 * for every method. A subclass can therefore override just the few calls it reacts to and silently
 * ignore the rest. The only member that yields something is supportOrientation, which reports
 * PORTRAIT unless overridden. The class is open and its overrides are not marked final, so any
 * method here can be replaced.
 */
package com.lanmeto.music2gather.view

import android.support.annotation.UiThread
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.Slide
import com.lanmeto.music2gather.data.api.model.Subtitle
import com.lanmeto.music2gather.options.DeviceOrientation
import com.lanmeto.music2gather.options.IntroType
import com.lanmeto.music2gather.options.MediaState
import com.lanmeto.music2gather.options.PracticeState
import com.lanmeto.music2gather.options.SubtitleLineMode
import com.lanmeto.music2gather.rx.RxMediaPlayer

/**
 * A default realization for [CourseView]
 * Sub-classes override only the members they need.
 */
open class DefaultCourseView : CourseView {

    /**
     * This accepts null and ignores it. A subclass that stores the player must deal with the
     * nullable type itself.
     */
    override fun setPlayer(player: RxMediaPlayer?) {}
    override fun reset() {}
    override fun setSubtitle(subtitle: String) {}

    override fun setSlideIndex(index: Int) {}
    override fun setGenreAndMotivation(levels: List<JSON.FilterItem>, genre: JSON.FilterItem?, motivation: JSON.FilterItem?) {}

    override fun setSheets(sheets: List<Slide>) {}
    override fun setSubtitle(index: Int , subtitle: Subtitle) {}
    override fun setRecommendations(recommendations: List<JSON.Product>) {}

    override fun setListenPosition(position: Int) {}
    override fun setIntroPosition(position: Int) {}
    override fun setIntroDuration(duration: Int) {}
    override fun setListenDuration(duration: Int) {}

    override fun setTitle(title: String) {}

    override fun setDescription(description: String) {}

    override fun setCharity(charity: Boolean) {}
    override fun setCover(cover: String) {}
    override fun setContentLocked(locked: Boolean) {}

    override fun setIntroductionControlBarVisibility(visible: Boolean) {}
    override fun setListenControlBarVisibility(visible: Boolean) {}

    override fun setSubtitles(subtitles: List<Subtitle>) {}
    override fun setSubtitleMode(mode: SubtitleLineMode) {}
    override fun setSlideLocked(locked: Boolean) {}
    override fun setListenState(state: MediaState) {}
    override fun setIntroState(state: MediaState) {}

    @UiThread override fun setIntroType(type: IntroType) {}

    /**
     * This is the default answer for callers asking which orientation this view supports. Override
     * it to report another DeviceOrientation.
     */
    override fun supportOrientation(): DeviceOrientation = DeviceOrientation.PORTRAIT

    override fun setAccompanimentAvailable(available: Boolean) {}
    override fun setAccompanimentEnabled(available: Boolean) {}
    override fun onAudioRecordEnabledChanged(enabled: Boolean) {}
    override fun onMetronomeStateChanged(on: Boolean) {}
    override fun setPracticeState(state: PracticeState) {}
    override fun setPracticeSummary(summary: JSON.PracticeSummary) {}
    override fun onBPMChanged(bpm: Int) {}
    override fun onBluetoothPedalEnableChanged(enabled: Boolean) {}
}
