/*
 * Reads one page of monthly payable entries, listed under the JSON key "logs", and joins them with
 * their pagination into a PaginationItems.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MonthyPayablesResponse extends Response {
    private JSON.Pagination pagination;

    @SerializedName("logs")
    private List<JSON.MonthyPayable> payables;

    @NonNull
    public PaginationItems<JSON.MonthyPayable> getPaginationItems() {
        return new PaginationItems<JSON.MonthyPayable>(pagination, payables);
    }
}
