/*
 * Wraps the "users" page and its "pagination" data in a PaginationItems. Both are passed on
 * exactly as parsed, so either may be null when its key is missing.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GymUsersResponse extends Response {
    @SerializedName("users")
    private List<JSON.QuizGymUser> users;

    @SerializedName("pagination")
    private JSON.Pagination pagination;

    @NonNull
    public PaginationItems<JSON.QuizGymUser> getPaginationItems() {
        return new PaginationItems<>(pagination, users);
    }
}
