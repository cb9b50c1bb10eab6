/*
 * Wraps a parsed course and an optional score, read from the "score" key by field name.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import timber.log.Timber;

public class CourseDetailResponse extends Response {
    @SerializedName("course")
    private CourseDetail course;

    private ScoreDetail score;

    @NonNull
    public CourseDetail getCourse() {
        if (score != null) {
            course.setRelatives(score.getCourses());
        } else {
            Timber.e("Score is null!");
        }
        return course;
    }

    @Deprecated
    @Nullable
    public ScoreDetail getScore() { return score; }
}
