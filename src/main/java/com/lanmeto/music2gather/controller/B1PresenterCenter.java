/*
 * Creates and keeps the presenters for one screen, all sharing the same RxBus passed in at
 * construction. It holds at most one score presenter and one course presenter, each replaced by
 * its create method. Lesson presenters can be many, each registered under a random token, and one
 * of them can be marked current. Orientation changes go to the course presenter and all lesson
 * presenters, and dispose releases every held presenter.
 */
package com.lanmeto.music2gather.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmeto.music2gather.data.api.model.CourseDetail;
import com.lanmeto.music2gather.data.api.model.Lesson;
import com.lanmeto.music2gather.data.api.model.ScoreDetail;
import com.lanmeto.music2gather.options.DeviceOrientation;
import com.lanmeto.music2gather.rx.RxBus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class B1PresenterCenter {

    /**
     * Entries stay until remove or dispose, so a token can still be found after it stops being
     * current.
     */
    private final Map<String, LessonPresenter> lessonPresenters = new HashMap<>();

    @NonNull
    private final RxBus rxBus;

    @Nullable
    private ScorePresenter scorePresenter;

    @Nullable
    private CoursePresenter coursePresenter;

    /**
     * Stays null until setCurrentLessonPresenter succeeds; neither remove nor dispose resets it.
     */
    private String currentLessonPresenterToken;

    public B1PresenterCenter(@NonNull RxBus rxBus) {
        this.rxBus = rxBus;
    }

    public void setDeviceOrientation(@NonNull DeviceOrientation deviceOrientation) {
        if (coursePresenter != null) {
            coursePresenter.setDeviceOrientation(deviceOrientation);
        }
        for (LessonPresenter lessonPresenter : lessonPresenters.values()) {
            lessonPresenter.setDeviceOrientation(deviceOrientation);
        }
    }

    @NonNull
    public ScorePresenter createScorePresenter(@NonNull ScoreDetail scoreDetail) {
        // Each call overwrites the field, so getScorePresenter returns the most recently created
        // one.
        scorePresenter = new ScorePresenter(rxBus, "", scoreDetail);
        return this.scorePresenter;
    }

    @NonNull
    public CoursePresenter createCoursePresenter(
                                        int lastLesson,
                                        @NonNull CourseDetail courseDetail,
                                        boolean canFreePlay) {
        // Each call overwrites the field, so getCoursePresenter returns the latest one.
        coursePresenter = new CoursePresenter(rxBus, lastLesson, courseDetail, canFreePlay);
        return coursePresenter;

    }
    @Nullable
    public ScorePresenter getScorePresenter() {
        return scorePresenter;
    }

    @Nullable
    public CoursePresenter getCoursePresenter() {
        return coursePresenter;
    }

    @NonNull
    public LessonPresenter createLessonPresenter(@NonNull Lesson lesson) {
        // The same random token becomes both the presenter's id and its map key, so callers can
        // later find, select or remove it by that token.
        String token = UUID.randomUUID().toString();
        LessonPresenter lessonPresenter = new LessonPresenter(token, lesson, rxBus);
        lessonPresenters.put(token, lessonPresenter);
        return lessonPresenter;
    }
    
    public void setCurrentLessonPresenter(@NonNull String token) {
        // Only tokens that are registered at call time are accepted, so unknown or already removed
        // tokens fail here.
        if (!lessonPresenters.containsKey(token)) {
            throw new RuntimeException("No such controller!" + token);
        }
        currentLessonPresenterToken = token;
    }

    @Nullable
    public LessonPresenter getCurrentLessonPresenter() {
        // Covers the never-set case, where the token is still null.
        if (TextUtils.isEmpty(currentLessonPresenterToken)) {
            return null;
        }

        // Can still return null when the current token was removed after being selected.
        return lessonPresenters.get(currentLessonPresenterToken);
    }

    @Nullable
    public LessonPresenter findLessonPresenter(@NonNull String token) {
        return lessonPresenters.get(token);
    }

    public void remove(@NonNull String token) {
        // Unknown tokens are ignored, and the removed presenter is not disposed here.
        lessonPresenters.remove(token);

    }

    public void dispose() {
        if (scorePresenter != null) {
            scorePresenter.dispose();
            scorePresenter = null;
        }
        if (coursePresenter != null) {
            coursePresenter.dispose();
            coursePresenter = null;
        }

        for (LessonPresenter lessonPresenter : lessonPresenters.values()) {
            lessonPresenter.dispose();
        }

        // Clearing after the loop avoids changing the map while iterating it; afterwards any kept
        // current token resolves to null.
        lessonPresenters.clear();
    }
}
