/*
 * Holds the point balance left after a purchase.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseResponse extends Response {
    @SerializedName("remaining_point")
    private int remaining_point;

    public int getPoints() {
        return remaining_point;
    }
}
