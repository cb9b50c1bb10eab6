/*
 * Gson model of a score product that maps its id, description, flags and course count, and always
 * reports ProductType.SCORE as its type.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.lanmeto.music2gather.options.ProductType;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Score extends AbstractProduct {

    @SerializedName("id") int id;
    @SerializedName("description") private String description;
    @SerializedName("published") private boolean published;
    @SerializedName("is_liked") private boolean liked;
    protected boolean buyable;
    protected int courses;
    @SerializedName("privileged") private boolean privileged;

    @Override
    public int getId() {
        return id;
    }

    @Override
    @NonNull
    public ProductType getType() {
        return ProductType.SCORE;
    }

    /**
     * Always returns 0; no share count is parsed for a score.
     */
    public int getShares() {
        return 0;
    }

    public int getCourses() {
        return courses;
    }

    public boolean isBuyable() {
        return buyable;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isPrivileged() {
        return privileged;
    }

    @NonNull
    public String getDescription() {
        // A missing description becomes "".
        return Optional.ofNullable(description).orElse("");
    }

    public boolean isPublished() {
        return published;
    }
}
