/*
 * Maps the "memberships" array to a list and returns an empty list when the key is missing.
 * @Expose changes parsing only when the Gson instance is configured to require that annotation.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetMembershipsResponse extends Response {
    @Expose
    @SerializedName("memberships")
    private List<JSON.Membership> memberships;

    @NonNull
    public List<JSON.Membership> getMemberships() {
        return Optional.ofNullable(memberships).orElse(new ArrayList<>());
    }
}
