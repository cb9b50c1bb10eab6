/*
 * Wraps the "gyms" page and its "pagination" data in a PaginationItems. Both are passed on as
 * parsed, without null substitution.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GymsResponse extends Response {
    @SerializedName("gyms")
    private List<JSON.Gym> gyms;

    @SerializedName("pagination")
    private JSON.Pagination pagination;

    public PaginationItems<JSON.Gym> getPaginationItems() {
        return new PaginationItems<>(pagination, gyms);
    }
}
