/*
 * Gson response carrying a share count under the shares key.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ShareResponse extends Response {

    @SerializedName("shares") private int shares;

    public int getShares() {
        return shares;
    }
}
