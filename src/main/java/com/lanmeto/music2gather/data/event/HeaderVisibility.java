/*
 * Immutable visibility flag event with two shared instances, VISIBLE and INVISIBLE; the private
 * constructor blocks other instances outside this class.
 */
package com.lanmeto.music2gather.data.event;

import android.support.annotation.NonNull;

public final class HeaderVisibility {
    public final boolean visible;

    @NonNull
    public static HeaderVisibility VISIBLE = new HeaderVisibility(true);
    @NonNull
    public static HeaderVisibility INVISIBLE = new HeaderVisibility(false);

    private HeaderVisibility(boolean visible) {
        this.visible = visible;
    }
}
