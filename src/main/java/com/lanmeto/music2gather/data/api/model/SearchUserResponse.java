/*
 * Gson response wrapping one User, read from the JSON key data.
 */
package com.lanmeto.music2gather.data.api.model;

@SuppressWarnings("unused")
public class SearchUserResponse extends Response {

    private User data;

    public User getData() {
        return data;
    }
}
