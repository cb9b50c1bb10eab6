/*
 * Response holding four filter lists: genres, instruments, levels and motivations. Each getter
 * substitutes a new empty ArrayList when its key is missing, so a caller can iterate without a
 * null check.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class CategoryResponse extends Response {
    @Nullable
    @SuppressWarnings("unused")
    @SerializedName("genres")
    private List<JSON.FilterItem> genres;

    @Nullable
    @SuppressWarnings("unused")
    @SerializedName("instruments")
    private List<JSON.FilterItem> instruments;

    @Nullable
    @SuppressWarnings("unused")
    @SerializedName("levels")
    private List<JSON.FilterItem> levels;

    @Nullable
    @SuppressWarnings("unused")
    @SerializedName("motivations")
    private List<JSON.FilterItem> motivations;

    /**
     * The fallback list is created afresh on each call and never stored, so items added to it are
     * lost. A parsed list is returned as the field itself.
     */
    @NonNull
    public List<JSON.FilterItem> getGenres() { return Optional.ofNullable(genres).orElse(new ArrayList<>()); }
    @NonNull
    public List<JSON.FilterItem> getInstruments() { return Optional.ofNullable(instruments).orElse(new ArrayList<>()); }
    @NonNull
    public List<JSON.FilterItem> getMotivations() { return Optional.ofNullable(motivations).orElse(new ArrayList<>()); }
    @NonNull
    public List<JSON.FilterItem> getLevels() { return Optional.ofNullable(levels).orElse(new ArrayList<>()); }
}
