package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list comes from the JSON key "logs", the same key the monthly payables response reads.
 */
public class MonthyTransferOutResponse extends Response {
    private JSON.Pagination pagination;

    @SerializedName("logs")
    private List<JSON.MonthyTransferOut> transferOuts;

    @NonNull
    public PaginationItems<JSON.MonthyTransferOut> getPaginationItems() {
        return new PaginationItems<JSON.MonthyTransferOut>(pagination, transferOuts);
    }
}
