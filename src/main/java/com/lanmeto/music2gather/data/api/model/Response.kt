/*
 * Base for API responses, holding a server status code and an optional message that Gson fills
 * from JSON.
 */
package com.lanmeto.music2gather.data.api.model

import com.annimon.stream.Optional
import com.google.gson.annotations.SerializedName

open class Response {

    @SerializedName("message")
    private var message: String? = null

    @SerializedName("status")
    var status: Int = 0
        private set

    /**
     * Only status 200 counts as success.
     */
    val isSuccess: Boolean
        get() = status == 200

    fun getMessage(): String {
        // A missing message becomes an empty string, so callers never get null.
        return Optional.ofNullable<String>(message).orElse("")
    }
}
