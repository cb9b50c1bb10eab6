/*
 * Store page reply pairing the store header, under key store, with its sheets and courses product
 * arrays.
 */
package com.lanmeto.music2gather.data.api.model

import com.google.gson.annotations.SerializedName

class InShopResponse(
    @SerializedName("store") val inShop: InShop,
    @SerializedName("sheets") val sheets: Array<JSON.Product>,
    @SerializedName("courses") val courses: Array<JSON.Product>
) : Response()
