/*
 * Implements every ScoreView member, including those from PracticeView, with an empty body, so a
 * subclass overrides only what it needs. No member here returns a value.
 */
package com.lanmeto.music2gather.view

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.Slide
import com.lanmeto.music2gather.data.api.model.Subtitle
import com.lanmeto.music2gather.options.MediaState
import com.lanmeto.music2gather.options.PracticeState
import com.lanmeto.music2gather.options.SubtitleLineMode

/**
 * Simple score view with empty implementations of [ScoreView].
 */
open class SimpleScoreView : ScoreView {

    override fun setSubtitle(index: Int, subtitle: Subtitle) {}
    override fun setPosition(position: Int) {}

    override fun setDuration(duration: Int) {}

    override fun setCover(coverLink: String) {}
    override fun setSlides(slides: List<Slide>) {}
    override fun setGenre(genre: JSON.FilterItem?) {}
    override fun setIntroduction(introduction: String) {}

    override fun setCharity(isCharity: Boolean) {}

    override fun setSubtitles(subtitles: List<Subtitle>) {}
    override fun reset() {}

    override fun setSlideIndex(index: Int) {}
    override fun setSubtitleMode(mode: SubtitleLineMode) {}
    override fun setSlideLocked(locked: Boolean) {}
    override fun setState(state: MediaState) {}
    override fun setMediaControlBarVisibility(visibility: Boolean) {}


    /**
     * The practice callbacks below come from PracticeView and are ignored here, like the score
     * setters above.
     */
    override fun onAudioRecordEnabledChanged(enabled: Boolean) {}
    override fun onMetronomeStateChanged(on: Boolean) {}
    override fun setPracticeState(state: PracticeState) {}
    override fun setPracticeSummary(summary: JSON.PracticeSummary) {}
    override fun onBPMChanged(bpm: Int) {}
    override fun onBluetoothPedalEnableChanged(enabled: Boolean) {}
    /**
     * The parameter is named enabled, while PracticeView names it available. Kotlin warns on such
     * a rename, and a named-argument call resolves against the declaration of the receiver's
     * static type.
     */
    override fun setAccompanimentEnabled(enabled: Boolean) {}
    override fun setAccompanimentAvailable(available: Boolean) {}

}
