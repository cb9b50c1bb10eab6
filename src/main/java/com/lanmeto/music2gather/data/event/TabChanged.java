/*
 * Tab switch event carrying the new tab type and a lesson presenter token; the one-argument create
 * fills the token with an empty string, so receivers get a non-null token on that path.
 */
package com.lanmeto.music2gather.data.event;

import android.support.annotation.NonNull;

import com.lanmeto.music2gather.options.TabType;

public class TabChanged {
    public final TabType type;
    public final String tokenOfLessonPresenter;

    @NonNull
    public static TabChanged create(TabType newType) {
        return new TabChanged(newType, "");
    }

    @NonNull
    public static TabChanged create(TabType newType, String newTokenOfLessonPresenter) {
        return new TabChanged(newType, newTokenOfLessonPresenter);
    }

    public TabChanged(TabType newType, String newTokenOfLessonPresenter) {
        type = newType;
        tokenOfLessonPresenter = newTokenOfLessonPresenter;
    }
}
