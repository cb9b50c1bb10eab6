package com.lanmeto.music2gather.data.api.model

import com.google.gson.annotations.SerializedName

/**
 * Store header in InShopResponse; every field has a default so a no-arg constructor exists, and is_liked maps to isLiked.
 */
data class InShop(
    val id: Int = 0,
    val title: String = "",
    val cover: String = "",
    val banner: String = "",
    val views: Int = 0,
    val likes: Int = 0,
    @SerializedName("is_liked") val isLiked: Boolean = false,
    val comments: Int = 0,
    val shares: Int = 0,
    val owner: InShopOwner = InShopOwner()
)
