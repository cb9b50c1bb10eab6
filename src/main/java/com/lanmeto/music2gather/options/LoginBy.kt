/*
 * Login methods, each with the string stored for it; from maps a raw string back.
 */
package com.lanmeto.music2gather.options

enum class LoginBy constructor(val rawValue: String) {
    EMAIL("email"),
    FACEBOOK("facebook"),
    WEIXIN("weixin");

    companion object {
        @JvmStatic
        fun from(rawValue: String): LoginBy {
            // The match is exact and case-sensitive, so any other string, including Facebook with
            // a capital F, yields EMAIL.
            return if (rawValue == FACEBOOK.rawValue) {
                FACEBOOK
            } else if (rawValue == WEIXIN.rawValue) {
                WEIXIN
            } else {
                // Fail safe
                EMAIL
            }
        }
    }
}
