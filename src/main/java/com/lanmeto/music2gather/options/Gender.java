/*
 * Converts "male" and "female" into constants; anything else, including null or other letter case,
 * becomes UNKNOWN.
 */
package com.lanmeto.music2gather.options;

import android.support.annotation.NonNull;

public enum Gender {
    UNKNOWN, BOY, GIRL
    ;

    @NonNull
    public static Gender from(String gender) {
        if ("male".equals(gender)) {
            return BOY;
        } else if ("female".equals(gender)) {
            return GIRL;
        }
        return UNKNOWN;
    }
}
