/*
 * Unwraps a PaginationResponse of User records to its paginationItems page, reading the same
 * generic paging wrapper that the publication and score mappers read.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.PaginationResponse
import com.lanmeto.music2gather.data.api.model.User
import rx.functions.Func1

internal object PublishersMapper : Func1<PaginationResponse<User>, PaginationItems<User>> {

    override fun call(response: PaginationResponse<User>): PaginationItems<User> {
        return response.paginationItems
    }
}
