/*
 * Integer-coded permission levels. fromInt scans the constants for a matching code, so 2 gives
 * ONLY_ME, and anything outside -1 to 3 gives UNKNOWN.
 */
package com.lanmeto.music2gather.data.api;

import android.support.annotation.NonNull;

public enum PermissionValue {
    UNKNOWN(-1),
    ALL_MY_FRIENDS(0),
    LIMITED_FRIENDS(1),
    ONLY_ME(2),
    ALL_MEMBERS(3);

    public final int value;

    PermissionValue(int _value) { this.value = _value; }

    @NonNull
    public static PermissionValue fromInt(int value) {
        for (PermissionValue val : PermissionValue.values()) {
            if (val.value == value)
                return val;
        }

        return PermissionValue.UNKNOWN;
    }
}
