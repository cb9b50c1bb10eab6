package com.lanmeto.music2gather.options

/**
 * Intro Type of Lesson
 */
enum class IntroType {
    /**
     * UNKNOWN is declared first, so it takes ordinal 0.
     */
    UNKNOWN,
    COVER_ONLY,
    COVER_AND_AUDIO,
    VIDEO
}
