/*
 * Keeps one page of results as final fields: the page number, total pages, total entries and the
 * items. A null pagination is replaced by JSON.Pagination.Empty and a null list by an empty one.
 * Because of this, the items field is never null after construction.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;

import java.util.ArrayList;
import java.util.List;

public class PaginationItems<ItemType> {
    public final int page;
    public final int totalPages;
    @NonNull
    public final List<ItemType> items;

    public final int totalEntries;

    public PaginationItems(@Nullable JSON.Pagination pagination, @Nullable List<ItemType> items) {
        pagination = Optional.ofNullable(pagination)
                .orElse(JSON.Pagination.Empty);
        this.page = pagination.getPage();
        this.totalPages = pagination.getTotalPages();
        this.items = Optional.ofNullable(items)
                .orElse(new ArrayList<>());
        totalEntries = pagination.getTotalEntries();
    }
}
