/*
 * Quiz result payload that adds the reached level and a level-up flag to the base response.
 */
package com.lanmeto.music2gather.data.api.model

import com.google.gson.annotations.SerializedName

class QuizResultResponse : Response() {

    @SerializedName("level")
    var level: Int = 0
        /**
         * The setter is private, so values are only filled in by Gson.
         */
        private set

    @SerializedName("level_up")
    var levelUp: Boolean = false
        private set
}
