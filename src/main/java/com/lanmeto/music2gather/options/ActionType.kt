/*
 * Action kinds keyed by integer code, with a lookup back from a raw code.
 */
package com.lanmeto.music2gather.options

enum class ActionType constructor(val code: Int) {
    UNKNOWN(-1),
    DELETE(0),
    SHARE(1);

    companion object {
        /**
         * from(1) gives SHARE, and an unmatched code such as 7 gives UNKNOWN.
         */
        fun from(code: Int): ActionType = values().find { it.code == code } ?: UNKNOWN
    }
}
