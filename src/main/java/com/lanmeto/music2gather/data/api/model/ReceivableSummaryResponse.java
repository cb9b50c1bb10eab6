/*
 * Gson response carrying a point total and a time window, turned into a ReceivableSummary on
 * request.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

public class ReceivableSummaryResponse extends Response {

    @SerializedName("point") private int point;
    @SerializedName("since") private long since;    // NOTE seconds, NOT milliseconds
    @SerializedName("until") private long until;

    /**
     * Each call builds a new summary, and its constructor converts the seconds to milliseconds.
     */
    public ReceivableSummary getSummary() {
        return new ReceivableSummary(point, since, until);
    }
}
