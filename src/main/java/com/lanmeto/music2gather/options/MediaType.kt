/*
 * Media kinds keyed by string value; from returns UNKNOWN for unmatched strings, and AV matches
 * audio_or_video.
 */
package com.lanmeto.music2gather.options

enum class MediaType constructor(val value: String) {
    UNKNOWN(""),
    IMAGE("image"),
    AUDIO("audio"),
    VIDEO("video"),
    AV("audio_or_video");

    companion object {
        @JvmStatic
        fun from(value: String): MediaType = values().find { it.value == value } ?: UNKNOWN
    }
}
