package com.lanmeto.music2gather.ui;

import android.support.annotation.NonNull;

/**
 * A host (an activity) that lends its NavigationBar to the fragments it shows.
 */
public interface Navigator {
    @NonNull
    NavigationBar getNavigationBar();
}
