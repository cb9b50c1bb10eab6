/*
 * Modes of the B1 review screen keyed by integer code; from maps a code back, with unmatched codes
 * giving UNKNOWN.
 */
package com.lanmeto.music2gather.options

/**
 * B1 Review 화면의 여러 Mode.
 */
enum class B1Mode constructor(val code: Int) {
    UNKNOWN(-1),
    INTRODUCTION(0),
    LISTEN(1),
    PRACTICE(2),
    REVIEW(3);

    companion object {
        @JvmStatic
        fun from(code: Int): B1Mode = values().find { it.code == code } ?: UNKNOWN
    }
}
