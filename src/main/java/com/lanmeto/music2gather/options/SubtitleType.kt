/*
 * Two subtitle kinds, LESSON and INTERRUPT, to tell them apart.
 */
package com.lanmeto.music2gather.options

enum class SubtitleType {
    LESSON, INTERRUPT
}
