/*
 * Describes one media item from JSON: its length, a type string and a link under "url_link". The
 * type string is turned into a MediaType only when getType is called, and a missing link reads as
 * "".
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.lanmeto.music2gather.options.MediaType;
import com.google.gson.annotations.SerializedName;

public class Multimedia {
    private int length;

    private String type;
    
    @SerializedName("url_link")
    private String link;

    @NonNull
    public String getLink() {
        return Optional.ofNullable(link).orElse("");
    }

    public void setLink(@NonNull String link) {
        this.link = link;
    }

    public int getLength() {
        return length;
    }

    /**
     * The raw string, possibly null, goes to MediaType.Companion.from, which chooses the matching
     * value.
     */
    public MediaType getType() {
        return MediaType.Companion.from(type);
    }
}
