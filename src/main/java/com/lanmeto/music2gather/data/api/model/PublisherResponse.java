/*
 * Reads one page of teachers as User items and joins them with their pagination into a
 * PaginationItems.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PublisherResponse extends Response {

    @SerializedName("pagination")
    private JSON.Pagination pagination;

    private List<User> teachers;

    public PaginationItems<User> getPaginationItems() {
        return new PaginationItems<User>(pagination, teachers);
    }
}
