/*
 * Holds the api_token and uid from a login response; token starts as an empty string, so it stays
 * empty when the JSON has no api_token.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends Response {

    @SerializedName("api_token")
    @NonNull
    private String token = "";

    private int uid;

    @NonNull
    public String getToken() {
        return token;
    }

    public int getUid() {
        return uid;
    }
}
