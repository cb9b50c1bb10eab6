/*
 * RxJava 1 Func1 that unwraps a search response to its paginated product results, suited to a map
 * step.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.SearchResponse

import rx.functions.Func1

internal object SearchPaginationMapper : Func1<SearchResponse, PaginationItems<JSON.Product>> {
    override fun call(response: SearchResponse) = response.paginationResults
}
