/*
 * Declares the practice settings and state callbacks shared by ScoreView and CourseView, which
 * both extend it. Every implementer of either interface must therefore supply these members.
 */
package com.lanmeto.music2gather.view

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.options.PracticeState

/**
 * This views use for [ScoreView] and [CourseView]
 */
interface PracticeView {

    // Practice settings
    fun onBluetoothPedalEnableChanged(enabled: Boolean)
    fun onMetronomeStateChanged(on: Boolean)
    fun onAudioRecordEnabledChanged(enabled: Boolean)
    fun onBPMChanged(bpm: Int)

    fun setAccompanimentEnabled(available: Boolean)
    fun setAccompanimentAvailable(available: Boolean)

    fun setPracticeState(state: PracticeState)

    fun setPracticeSummary(summary: JSON.PracticeSummary)
}
