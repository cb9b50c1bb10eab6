/*
 * Picks one product's download data out of a ProductDownloadInfoResponse, using the product type
 * and pid fixed when the mapper is built.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.ProductDownloadInfoResponse
import com.lanmeto.music2gather.options.ProductType
import rx.functions.Func1

/**
 * A class rather than an object because each instance carries its own type and pid, so a new one
 * is built per product.
 */
internal class ProductDownloadDataMapper(
    private val type: ProductType,
    private val pid: Int
) : Func1<ProductDownloadInfoResponse, JSON.DownloadData> {

    override fun call(response: ProductDownloadInfoResponse): JSON.DownloadData {
        return response.getData(this.type, this.pid)
    }
}
