/*
 * Two lesson modes, explain and review, each with a predicate testing for itself.
 */
package com.lanmeto.music2gather.options

enum class LessonMode constructor() {
    EXPLAIN,
    REVIEW;

    fun isExplain(): Boolean {
        return this == EXPLAIN
    }

    fun isReview(): Boolean {
        return this == REVIEW
    }
}
