/*
 * Gson response for one page of product search results.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SearchResponse extends Response {

    @SerializedName("results") private List<JSON.Product> results;
    @SerializedName("pagination") private JSON.Pagination pagination;

    @NonNull
    public PaginationItems<JSON.Product> getPaginationResults() {
        // Both parts are replaced when absent, by a default JSON.Pagination and an empty list, so
        // callers get a non-null page even from an empty reply.
        return new PaginationItems<>(
                Optional.ofNullable(pagination).orElse(new JSON.Pagination()),
                Optional.ofNullable(results).orElse(new ArrayList<>()));
    }
}
