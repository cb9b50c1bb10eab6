/*
 * Reads the download data for a product and adds the product type and id that the caller supplies,
 * since the response does not carry them.
 */
package com.lanmeto.music2gather.data.api.model;

import com.annimon.stream.Optional;
import com.lanmeto.music2gather.options.ProductType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductDownloadInfoResponse extends Response {
    @Expose
    @SerializedName("data")
    private JSON.DownloadData data;

    /**
     * Uses a fresh DownloadData when the response had none, and otherwise changes the parsed
     * object itself, so repeated calls rewrite the same instance.
     */
    public JSON.DownloadData getData(ProductType type, int pid) {
        JSON.DownloadData data = Optional.ofNullable(this.data)
                .orElse(new JSON.DownloadData());
        data.setProductType(type);
        data.setPid(pid);
        return data;
    }
}
