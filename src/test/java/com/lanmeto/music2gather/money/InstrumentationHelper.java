package com.lanmeto.music2gather.money;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

/** Leaves a screen and comes back to it, as after another screen on top closes. */
final class InstrumentationHelper {
    private InstrumentationHelper() { }

    static void pauseAndResume(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }
}
