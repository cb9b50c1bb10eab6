/*
 * Response for a page of courses. The course list and pagination data feed a PaginationItems
 * wrapper, and the "scores" key is read into a single Score.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoursesResponse extends Response {
    @SerializedName("courses")
    private List<CourseDetail> courses;

    @SerializedName("pagination")
    private JSON.Pagination pagination;

    @SerializedName("scores")
    private Score score;

    public Score getScore() { return score; }

    @NonNull
    public PaginationItems<CourseDetail>
    getPaginationItems() {
        return new PaginationItems<>(pagination, courses);
    }
}
