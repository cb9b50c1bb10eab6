/*
 * Gson response holding a list of tag strings; getTags returns a new empty list when the tags key
 * is absent.
 */
package com.lanmeto.music2gather.data.api.model;

import com.annimon.stream.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SearchTagsResponse extends Response {

    @SerializedName("tags") private List<String> tags;

    public List<String> getTags() {
        return Optional.ofNullable(tags).orElse(new ArrayList<>());
    }
}
