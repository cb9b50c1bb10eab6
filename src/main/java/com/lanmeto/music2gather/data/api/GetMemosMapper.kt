/*
 * Rx Func1 that unwraps a MemoListResponse to its paginationItems, turning the list response into
 * a PaginationItems page of JSON.Memo for subscribers.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.MemoListResponse
import com.lanmeto.music2gather.data.api.model.PaginationItems
import rx.functions.Func1

private object GetMemosMapper : Func1<MemoListResponse, PaginationItems<JSON.Memo>> {
    override fun call(response: MemoListResponse): PaginationItems<JSON.Memo> {
        return response.paginationItems
    }
}
