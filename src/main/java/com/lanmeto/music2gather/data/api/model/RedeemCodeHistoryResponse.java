/*
 * Gson response listing redeem code orders, exposing each as a Record whose string getters fall
 * back to empty text.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RedeemCodeHistoryResponse extends Response {

    @SerializedName("orders") private List<Record> orders;

    /**
     * When orders is absent, a fresh empty list is returned on each call, so additions to it are
     * not kept in the response.
     */
    public List<Record> getRecords() {
        return Optional.ofNullable(orders).orElse(new ArrayList<>());
    }

    public static final class Record {

        @SerializedName("order_no") private String order_no;
        @SerializedName("serial_no") private String serial_no;
        @SerializedName("point") private int point;
        @SerializedName("created_at") private String created_at;
        @SerializedName("exchanged") private boolean exchanged;

        /**
         * order_no and serial_no are mapped by their JSON keys; null text from the server becomes
         * "".
         */
        @NonNull public String getOrderNo() {
            return Optional.ofNullable(order_no).orElse("");
        }

        @NonNull public String getRedeemCode() {
            return Optional.ofNullable(serial_no).orElse("");
        }

        public int getPoints() {
            return point;
        }

        /**
         * Returns the timestamp text as sent, unparsed, or "" when absent.
         */
        public String getCreatedAt() {
            return Optional.ofNullable(created_at).orElse("");
        }

        public boolean isExchanged() {
            return exchanged;
        }
    }
}
