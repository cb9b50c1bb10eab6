/*
 * Whether subtitles are shown as a single line or as multiple lines.
 */
package com.lanmeto.music2gather.options

enum class SubtitleLineMode {
    SINGLE_LINE, MULTI_LINE
}
