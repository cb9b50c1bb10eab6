/*
 * Turns a generic PaginationResponse of JSON.Product into its paginationItems page;
 * RecommendationsMapper performs the same mapping over the same types.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.PaginationResponse
import rx.functions.Func1

internal object PublicationsMapper : Func1<PaginationResponse<JSON.Product>, PaginationItems<JSON.Product>> {

    override fun call(response: PaginationResponse<JSON.Product>): PaginationItems<JSON.Product> {
        return response.paginationItems
    }
}
