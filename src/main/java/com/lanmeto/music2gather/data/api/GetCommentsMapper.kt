/*
 * Rx Func1 that unwraps a paged comment response, PaginationResponse<JSON.Comment>, to its
 * paginationItems, so callers receive the PaginationItems page rather than the response wrapper.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.PaginationResponse
import rx.functions.Func1

private object GetCommentsMapper :
        Func1<PaginationResponse<JSON.Comment>, PaginationItems<JSON.Comment>> {
    override fun call(response: PaginationResponse<JSON.Comment>): PaginationItems<JSON.Comment> {
        return response.paginationItems
    }
}
