/*
 * Immutable holder for an order number, serial number and creation text; its constructor is
 * package-private, so only code in this package creates one.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

public class RedeemCodeMeta {   // POJO

    @NonNull public final String orderNo;
    @NonNull public final String serialNo;
    @NonNull public final String createAt;

    RedeemCodeMeta(@NonNull String orderNo, @NonNull String serialNo, @NonNull String createAt) {
        this.orderNo = orderNo;
        this.serialNo = serialNo;
        this.createAt = createAt;
    }
}
