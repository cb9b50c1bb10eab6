/*
 * Reduces a NotificationResponse to the Boolean its hasUnread() call returns, as a stateless rx
 * Func1.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.NotificationResponse
import rx.functions.Func1

internal object NoticesHasUnreadMapper : Func1<NotificationResponse, Boolean> {
    override fun call(response: NotificationResponse): Boolean {
        return response.hasUnread()
    }
}
