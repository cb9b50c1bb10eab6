/*
 * Unwraps a GetProductsResponse to its products list; that list type is exactly the input
 * ProductCountMapper counts.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetProductsResponse
import rx.functions.Func1

internal object ProductsMapper : Func1<GetProductsResponse, List<GetProductsResponse.Product>> {

    override fun call(response: GetProductsResponse): List<GetProductsResponse.Product> {
        return response.products
    }
}
