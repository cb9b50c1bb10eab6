/*
 * Response that also carries the integer under "comments", which is 0 when absent.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

public class AddCommentResponse extends Response {
    @SuppressWarnings("unused")
    @SerializedName("comments")
    private int comments;

    public int getComments() { return comments; }
}
