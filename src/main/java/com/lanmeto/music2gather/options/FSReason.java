/*
 * Pairs reasons with integer codes and turns a code back into its reason.
 */
package com.lanmeto.music2gather.options;

import android.support.annotation.NonNull;

public enum FSReason {
    UNKNOWN(-1),
    USER(0),
    ORIENTATION_LAND(1),
    ;

    public int code;

    FSReason(int code) {
        this.code = code;
    }

    @NonNull
    public static FSReason from(int r) {
        if (USER.code == r) {
            return USER;
        } else if (ORIENTATION_LAND.code == r) {
            return ORIENTATION_LAND;
        }
        // Any code other than 0 or 1, including -1 itself, yields UNKNOWN.
        return UNKNOWN;
    }
}
