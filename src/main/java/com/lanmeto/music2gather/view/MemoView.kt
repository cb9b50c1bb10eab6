/*
 * Declares the calls a memo screen receives: voice recording and playback progress reported
 * through RxMediaPlayer.State, the image list, whether a voice memo exists and whether saving is
 * enabled.
 */
package com.lanmeto.music2gather.view

import com.lanmeto.music2gather.data.ResourceItem
import com.lanmeto.music2gather.rx.RxMediaPlayer

interface MemoView {

    fun setVoiceRecording(recording: Boolean)
    fun setImageItems(imageItems: List<ResourceItem>)

    fun setHasVoiceMemo(hasVoiceRecord: Boolean)
    fun setSaveEnabled(enabled: Boolean)

    fun onVoiceRecordDurationChanged(duration: Int)

    fun onVoicePlayStateChanged(state: RxMediaPlayer.State)
    fun onVoicePlayPositionChanged(position: Int)
    fun onVoicePlayDurationChanged(duration: Int)
}
