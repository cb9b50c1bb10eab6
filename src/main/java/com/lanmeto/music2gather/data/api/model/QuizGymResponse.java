/*
 * Holds the single gym from a quiz gym response.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

public class QuizGymResponse extends Response {

    @SerializedName("gym")
    private JSON.Gym gym;

    public JSON.Gym getGym() {
        return gym;
    }
}
