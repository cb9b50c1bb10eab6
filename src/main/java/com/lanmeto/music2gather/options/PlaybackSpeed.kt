/*
 * Playback speed choices, each holding its rate as a Float from 1f down to 0.5f.
 */
package com.lanmeto.music2gather.options

enum class PlaybackSpeed constructor(val rawValue: Float) {
    P100(1f),
    P90(0.9f),
    P80(0.8f),
    P70(0.7f),
    P50(0.5f)
}
