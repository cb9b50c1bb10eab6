/*
 * Turns a "data" array of id and allowed-flag pairs into the set of ids whose flag is true.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GetUserPermissionResponse extends Response {
    @SerializedName("data")
    private List<Data> datas;

    @NonNull
    public Set<Integer> getUids() {
        Set<Integer> set = new HashSet<>();
        if (datas == null) {
            return set;
        }
        for (Data data : datas) {
            if (data.isGranted()) {
                set.add(data.id);
            }
        }
        return set;
    }

    private static final class Data {
        private int id;
        private boolean is_allowed;

        public boolean isGranted() {
            return is_allowed;
        }
    }
}
