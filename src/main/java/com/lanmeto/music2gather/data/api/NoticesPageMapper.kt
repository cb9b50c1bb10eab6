/*
 * Pulls the paginationItems page of notices out of a NotificationResponse; it takes the same input
 * type as NoticesHasUnreadMapper but yields the page instead of a flag.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.NotificationResponse
import com.lanmeto.music2gather.data.api.model.PaginationItems
import rx.functions.Func1

internal object NoticesPageMapper : Func1<NotificationResponse, PaginationItems<JSON.Notice>> {
    override fun call(response: NotificationResponse): PaginationItems<JSON.Notice> {
        return response.paginationItems
    }
}
