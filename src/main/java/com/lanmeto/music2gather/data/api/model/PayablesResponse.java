/*
 * Reads one page of payables and joins them with their pagination into a PaginationItems.
 */
package com.lanmeto.music2gather.data.api.model;

import java.util.List;

public class PayablesResponse extends Response {

    private JSON.Pagination pagination;

    private List<JSON.Payable> payables;

    public PaginationItems<JSON.Payable> getPaginationPayables() {
        return new PaginationItems<>(pagination, payables);
    }
}
