/*
 * Gson response wrapping one ScoreDetail under the score key; getScore returns null when that key
 * is absent.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

public class ScoreDetailResponse extends Response {

    @SerializedName("score") private ScoreDetail score;

    public ScoreDetail getScore() {
        return score;
    }
}
