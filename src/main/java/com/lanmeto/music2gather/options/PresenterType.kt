/*
 * Presenter kinds keyed by a lowercase string; from() matches that string exactly and returns
 * UNKNOWN for anything else.
 */
package com.lanmeto.music2gather.options

enum class PresenterType constructor(val value: String) {

    UNKNOWN("unknown"),
    SCORE("score"),
    COURSE("course"),
    LESSON("lesson");

    companion object {
        fun from(value: String): PresenterType {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
