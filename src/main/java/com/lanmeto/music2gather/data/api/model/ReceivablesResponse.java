/*
 * Gson response for one page of receivables.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReceivablesResponse extends Response {

    @SerializedName("receivables") private List<JSON.Receivable> receivables;
    @SerializedName("pagination") private JSON.Pagination pagination;

    /**
     * Wraps the parsed list and pagination as they are, with no fallback for absent values, into a
     * new PaginationItems on each call.
     */
    public PaginationItems<JSON.Receivable> getReceivables() {
        return new PaginationItems<>(pagination, receivables);
    }
}
