/*
 * Pairs each environment with its API host, web host and integer type value. from maps a stored
 * value back and falls back to PRODUCTION when nothing matches.
 */
package com.lanmeto.music2gather.options

/**
 * Host type defined for API.
 */
enum class HostType constructor(val apiHost: String, val webHost: String, val typeValue: Int) {
    STAGING("https://staging.host.example", "https://staging.host.example", 0),
    PRODUCTION("https://api.host.example", "https://web.host.example", 1);

    companion object {
        @JvmStatic
        fun from(typeValue: Int): HostType = values().find { it.typeValue == typeValue } ?: PRODUCTION
    }
}
