/*
 * JSON model for one accompaniment entry with a title, a media path and an icon. Each getter
 * returns "" when its key was missing or null, so callers never receive null.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.google.gson.annotations.SerializedName;

public class Accompaniment {
    @SerializedName("title")
    private String title;

    @SerializedName("path")
    private String path;

    @SerializedName("icon")
    private String icon;

    @NonNull
    public String getPath() { return Optional.ofNullable(path).orElse(""); }
    @NonNull
    public String getTitle() { return Optional.ofNullable(title).orElse(""); }
    @NonNull
    public String getIcon() { return Optional.ofNullable(icon).orElse(""); }
}
