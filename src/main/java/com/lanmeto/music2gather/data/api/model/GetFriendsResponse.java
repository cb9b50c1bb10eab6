/*
 * Parses a reply that may carry its user list under either "data" or "friends", with a separate
 * "follows" list. Both getters return a non-null list.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;

import java.util.ArrayList;
import java.util.List;

public class GetFriendsResponse extends Response {
    private List<User> data;
    private List<User> friends;
    private List<User> follows;

    @NonNull
    public List<User> getFriends() {
        // "data" takes priority. If both keys are present, "friends" is ignored, and an empty
        // "data" array still wins because only null falls through.
        if (data != null) {
            return data;
        } else if (friends != null) {
            return friends;
        }
        return new ArrayList<>();
    }

    @NonNull
    public List<User> getFollows() {
        return Optional.ofNullable(follows).orElse(new ArrayList<>());
    }
}
