/*
 * Implements every MemoView callback as an empty body, and the class is open, so a concrete view
 * can extend it and override only the image, save, voice playback, recording or memo-presence
 * updates it handles.
 */
package com.lanmeto.music2gather.helper

import com.lanmeto.music2gather.data.ResourceItem
import com.lanmeto.music2gather.rx.RxMediaPlayer
import com.lanmeto.music2gather.view.MemoView

/**
 * Simple [MemoView] implement. It can be used as the helper for concrete [MemoView] implementation.
 */
open class SimpleMemoView : MemoView {
    override fun setImageItems(imageItems: List<ResourceItem>) {}

    override fun setSaveEnabled(enabled: Boolean) {}

    /**
     * Playback state, position and duration arrive as three separate calls and are all ignored
     * here.
     */
    override fun onVoicePlayStateChanged(state: RxMediaPlayer.State) {}

    override fun onVoicePlayPositionChanged(position: Int) {}

    override fun onVoicePlayDurationChanged(duration: Int) {}

    override fun setVoiceRecording(recording: Boolean) {}

    override fun onVoiceRecordDurationChanged(duration: Int) {}

    override fun setHasVoiceMemo(hasVoiceRecord: Boolean) {}
}
