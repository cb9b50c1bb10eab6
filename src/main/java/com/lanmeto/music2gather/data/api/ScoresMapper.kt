/*
 * Unwraps a PaginationResponse of Score items to its paginationItems page, using the same generic
 * paging wrapper as the publication and publisher mappers.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.PaginationResponse
import com.lanmeto.music2gather.data.api.model.Score
import rx.functions.Func1

internal object ScoresMapper : Func1<PaginationResponse<Score>, PaginationItems<Score>> {

    override fun call(response: PaginationResponse<Score>): PaginationItems<Score> {
        return response.paginationItems
    }
}
