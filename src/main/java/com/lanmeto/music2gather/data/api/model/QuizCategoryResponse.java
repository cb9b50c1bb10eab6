/*
 * Reads the musician and genre filter lists for quizzes; each getter returns a new empty list when
 * the JSON has none.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuizCategoryResponse extends Response {

    @SerializedName("musicians")
    private List<JSON.FilterItem> musicians;

    @SerializedName("genres")
    private List<JSON.FilterItem> genres;

    @NonNull
    public List<JSON.FilterItem> getGenres() {
        return Optional.ofNullable(genres).orElse(new ArrayList<>());
    }

    @NonNull
    public List<JSON.FilterItem> getMusicians() {
        return Optional.ofNullable(musicians).orElse(new ArrayList<>());
    }
}
