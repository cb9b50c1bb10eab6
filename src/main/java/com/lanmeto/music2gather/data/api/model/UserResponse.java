/*
 * Gson response wrapping one User under the data key; getUser returns null when that key is
 * absent.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class UserResponse extends Response {

    @SerializedName("data") private User user;

    public User getUser() {
        return user;
    }
}
