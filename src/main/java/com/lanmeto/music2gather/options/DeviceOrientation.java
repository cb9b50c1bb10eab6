/*
 * Maps an Android configuration orientation code onto a two-value enum, and every code other than
 * landscape counts as portrait.
 */
package com.lanmeto.music2gather.options;

import android.content.res.Configuration;
import android.support.annotation.NonNull;

public enum DeviceOrientation {
    PORTRAIT,
    LANDSCAPE
    ;

    @NonNull
    public static DeviceOrientation fromInt(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return LANDSCAPE;
            // This covers the square and undefined codes too.
            default:
                return PORTRAIT;
        }
    }
}
