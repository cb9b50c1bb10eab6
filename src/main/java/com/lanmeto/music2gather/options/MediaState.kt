/*
 * Reduces RxMediaPlayer states to stopped, paused or started, and encodes them as integer control
 * bar states.
 */
package com.lanmeto.music2gather.options

import com.lanmeto.music2gather.rx.RxMediaPlayer

/**
 * The media play states.
 */
enum class MediaState constructor() {
    STOPPED,
    PAUSED,
    STARTED;

    /**
     * Codes are STOPPED 0, STARTED 1 and PAUSED 2, which is not ordinal order, since PAUSED has
     * ordinal 1.
     */
    fun toControlBarState(): Int {
        return when (this) {
            STOPPED -> 0
            STARTED -> 1
            PAUSED -> 2
        }
    }

    companion object {
        @JvmStatic
        fun from(state: RxMediaPlayer.State) = when (state) {
            RxMediaPlayer.State.STARTED -> STARTED
            RxMediaPlayer.State.PAUSED -> PAUSED
            else -> STOPPED
        }
    }
}
