/*
 * Maps any response, even null, to a null Void, discarding the response body.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.Response

import rx.functions.Func1

internal object SetReadNotificationMapper : Func1<Response, Void> {
    override fun call(response: Response?): Void? {
        return null
    }
}
