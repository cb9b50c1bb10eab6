/*
 * Unwraps a PracticeListResponse to its paginationItems page of practice records, for use as an rx
 * map function; the object keeps no state between calls.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.PracticeListResponse
import rx.functions.Func1

internal object PracticeRecordsMapper : Func1<PracticeListResponse, PaginationItems<JSON.Practice>> {

    override fun call(response: PracticeListResponse): PaginationItems<JSON.Practice> {
        return response.paginationItems
    }
}
