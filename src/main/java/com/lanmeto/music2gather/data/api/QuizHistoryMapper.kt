/*
 * Unwraps a QuizHistoryResponse to its paginationItems page of quiz history items, so subscribers
 * receive the page rather than the whole response wrapper.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.QuizHistoryResponse
import rx.functions.Func1

internal object QuizHistoryMapper : Func1<QuizHistoryResponse, PaginationItems<JSON.QuizHistoryItem>> {

    override fun call(response: QuizHistoryResponse): PaginationItems<JSON.QuizHistoryItem> {
        return response.paginationItems
    }
}
