/*
 * Owner profile for a store, read from JSON; every field has a default so a no-arg constructor
 * exists, and snake_case keys map through SerializedName.
 */
package com.lanmeto.music2gather.data.api.model

import com.lanmeto.music2gather.options.Friendship
import com.google.gson.annotations.SerializedName

data class InShopOwner(
    val id: Int = -1,
    val name: String = "",
    val cover: String = "",
    val avatar: String = "",
    @SerializedName("is_followed") val isFollowed: Boolean = false,
    val followers: Int = 0,
    @SerializedName("introduction") val introduction: String = "",
    @SerializedName("friendship_status") val friendshipStatus: Int = 0
) {
    /**
     * Not stored: rebuilt from friendshipStatus by Friendship.fromInt on every read.
     */
    val friendship: Friendship
        get() = Friendship.fromInt(this.friendshipStatus)
}
