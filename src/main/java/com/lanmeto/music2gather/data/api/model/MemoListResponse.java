/*
 * Reads a page of memos with their pagination and joins them into a PaginationItems.
 */
package com.lanmeto.music2gather.data.api.model;

import java.util.List;

public class MemoListResponse extends Response {
    private JSON.Pagination pagination;
    private List<JSON.Memo> memos;

    public PaginationItems<JSON.Memo> getPaginationItems() {
        return new PaginationItems<JSON.Memo>(pagination, memos);
    }
}
