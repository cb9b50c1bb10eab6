package com.lanmeto.music2gather.data.api.model

import com.google.gson.annotations.SerializedName

/**
 * Danh sách item trả về (key "items" hoặc "awards"); rỗng nếu không có.
 *
 * @param ItemType Model của mỗi item.
 */
open class ItemsResponse<ItemType> : Response() {
    /**
     * Filled from either the items or the awards key, and stays null when neither is present.
     */
    @SerializedName(value = "items", alternate = ["awards"]) private var rawItems: List<ItemType>? = null
    val items: List<ItemType>
        get() = this.rawItems.orEmpty()
}
