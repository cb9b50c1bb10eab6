/*
 * Holds the order number, serial number and creation time of a redeem-code reply, each matched by
 * its field name.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;

public class GetRedeemCodeResponse extends Response {
    private String order_no;
    private String created_at;
    private String serial_no;

    @NonNull
    public RedeemCodeMeta getRedeemMeta() {
        return new RedeemCodeMeta(order_no, serial_no, created_at);
    }

    @NonNull
    public String getOrderNo() {
        return Optional.ofNullable(order_no).orElse("");
    }

    @NonNull
    public String getSerialNo() {
        return Optional.ofNullable(serial_no).orElse("");
    }
}
