/*
 * Holds a like count and liked flag from a response and packs both into a new JSON.LikeResult on
 * each call.
 */
package com.lanmeto.music2gather.data.api.model;

public class LikeResponse extends Response {
    private int like_count;
    private boolean is_liked;

    public JSON.LikeResult getLike() {
        return new JSON.LikeResult(like_count, is_liked);
    }
}
