/*
 * Receives the JSON reply deserialized by Gson and converts it into a Dashboard in which no list
 * or array is null. Any key absent from the JSON leaves its field null after parsing, and
 * getDashboard fills that gap.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DashboardResponse extends Response {
    @SerializedName("boards")
    private List<JSON.BannerItem> bannerItems;
    private List<User> popular_teachers;
    private List<User> new_teachers;
    @SerializedName("courses")
    private List<JSON.Product> courses;
    @SerializedName("new_courses")
    private List<JSON.Product> newCourses;
    @SerializedName("sheets")
    private List<JSON.Product> sheets;
    @SerializedName("instruments")
    private JSON.Instrument[] instruments;
    @SerializedName("editor_choices")
    private JSON.EditorChoice[] editorChoices;
    @SerializedName("stores")
    private InShop[] inShops;

    @NonNull
    public Dashboard getDashboard() {
        // Each null field becomes a fresh empty list or zero-length array. The argument order must
        // match the Dashboard constructor. orElse evaluates its argument eagerly, so an empty
        // collection is allocated even when the field is present.
        return new Dashboard(
                Optional.ofNullable(bannerItems).orElse(new ArrayList<>()),
                Optional.ofNullable(newCourses).orElse(new ArrayList<>()),
                Optional.ofNullable(courses).orElse(new ArrayList<>()),
                Optional.ofNullable(sheets).orElse(new ArrayList<>()),
                Optional.ofNullable(new_teachers).orElse(new ArrayList<>()),
                Optional.ofNullable(instruments).orElse(new JSON.Instrument[]{}),
                Optional.ofNullable(editorChoices).orElse(new JSON.EditorChoice[]{}),
                Optional.ofNullable(inShops).orElse(new InShop[]{})
        );
    }
}
