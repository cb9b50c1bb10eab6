/*
 * Gson response after a follow toggle, giving the follow state and the follower count.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ToggleFollowResponse extends Response {

    @SerializedName("is_followed") private boolean is_followed;
    @SerializedName("followers") private int followers;

    public boolean isFollowed() {
        return is_followed;
    }

    public int getFollowers() {
        return followers;
    }
}
