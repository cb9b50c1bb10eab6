/*
 * Holds the permission settings for scores and for courses. Each is a Detail with a permission
 * value and a count of allowed friends. The getters read a Detail directly, so the JSON must
 * include the score and course objects.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.lanmeto.music2gather.data.api.PermissionValue;

public class Permission {
    private Detail score;
    private Detail course;

    public int getScoreGrantedQty() {
        return score.allowed_friends;
    }

    public int getCourseGrantedQty() {
        return course.allowed_friends;
    }

    @NonNull
    public PermissionValue getScoreValue() {
        return PermissionValue.fromInt(score.permission_value);
    }

    @NonNull
    public PermissionValue getCourseValue() {
        return PermissionValue.fromInt(course.permission_value);
    }

    /**
     * Gson fills these two ints from the permission_value and allowed_friends keys.
     */
    private static final class Detail {
        private int permission_value;
        private int allowed_friends;
    }
}
