/*
 * Gson response for a prepayment order, carrying a point count and the order, prepay and partner
 * ids.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;

@SuppressWarnings("unused")
public class WeixinPrepaymentResponse extends Response {

    private int point;
    private String order_no;
    private String prepay_id;
    private String partner_id;

    public int getPoints() {
        return point;
    }

    @NonNull
    public String getOrderNo() {
        // Each id getter returns "" when its key is absent.
        return Optional.ofNullable(order_no).orElse("");
    }

    @NonNull
    public String getPrepayId() {
        return Optional.ofNullable(prepay_id).orElse("");
    }

    @NonNull
    public String getPartnerId() {
        return Optional.ofNullable(partner_id).orElse("");
    }

}
