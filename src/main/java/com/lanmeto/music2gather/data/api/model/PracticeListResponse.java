/*
 * Reads one page of practices and joins them with their pagination into a PaginationItems.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import java.util.List;

public class PracticeListResponse extends Response {
    private JSON.Pagination pagination;

    private List<JSON.Practice> practices;

    @NonNull
    public PaginationItems<JSON.Practice> getPaginationItems() {
        return new PaginationItems<>(pagination, practices);
    }
}
