/*
 * Permission categories keyed by lowercase strings. fromString does an exact, case-sensitive
 * lookup, so "Score" or any unmatched value becomes UNKNOWN.
 */
package com.lanmeto.music2gather.data.api;

import android.support.annotation.NonNull;

public enum PermissionType {
    UNKNOWN("unknown"), SCORE("score"), COURSE("course");

    public final String value;

    PermissionType(String _value) {
        this.value = _value;
    }

    @NonNull
    public static PermissionType fromString(@NonNull String value) {
        for (PermissionType type : PermissionType.values()) {
            if (type.value.equals(value))
                return type;
        }
        return UNKNOWN;
    }

    @Override
    @NonNull
    public String toString() { return value; }
}
