/*
 * Reads the "point" number of a deposit reply. getPoints returns 0 when the key is absent, since
 * that is the int default Gson leaves.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

public class DepositResponse extends Response {
    @SerializedName("point")
    private int point;

    public int getPoints() {
        return point;
    }
}
