/*
 * Counts products by returning the list's size, 0 for an empty list; its input type is exactly
 * ProductsMapper's output, so it can follow that mapper.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetProductsResponse
import rx.functions.Func1

internal object ProductCountMapper : Func1<List<GetProductsResponse.Product>, Int> {

    override fun call(products: List<GetProductsResponse.Product>): Int {
        return products.size
    }
}
