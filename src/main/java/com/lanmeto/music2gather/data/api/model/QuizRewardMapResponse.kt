/*
 * Reward map payload that holds the highest level, the awards, and friends that each carry a
 * level.
 */
package com.lanmeto.music2gather.data.api.model

import com.google.gson.annotations.SerializedName

data class QuizRewardMapResponse(
    @SerializedName("max_level")
    var maxLevel: Int = 0,

    @SerializedName("awards")
    var awards: Array<QuizAward>,

    @SerializedName("friends")
    var friends: Array<QuizAwardFriend>
) : Response() {

    /**
     * Scans every friend and returns a new array of those whose level matches exactly, or an empty
     * array when none match.
     */
    fun getFriedsByLevel(level: Int): Array<QuizAwardFriend> {
        return friends
            .filter { it.level == level }
            .toTypedArray()
    }
}
