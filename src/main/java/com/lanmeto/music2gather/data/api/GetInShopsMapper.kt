/*
 * Rx Func1 that unwraps a PaginationResponse<InShop> to its paginationItems, handing subscribers
 * the PaginationItems<InShop> page and dropping the wrapper.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.InShop
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.PaginationResponse
import rx.functions.Func1

private object GetInShopsMapper : Func1<PaginationResponse<InShop>, PaginationItems<InShop>> {
    override fun call(response: PaginationResponse<InShop>): PaginationItems<InShop> {
        return response.paginationItems
    }

}
