/*
 * Kinds of lesson interruption with predicates for audio, video and question; UNKNOWN answers
 * false to all three.
 */
package com.lanmeto.music2gather.options

/**
 * Lesson interrupt type
 */
enum class InterruptType {
    UNKNOWN,
    AUDIO,
    VIDEO,
    QUESTION;

    fun isAudio(): Boolean {
        return this == AUDIO
    }

    fun isVideo(): Boolean {
        return this == VIDEO
    }

    fun isQuestion(): Boolean {
        return this == QUESTION
    }
}
