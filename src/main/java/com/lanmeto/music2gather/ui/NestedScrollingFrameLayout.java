/*
 * A FrameLayout with nested scrolling switched on. XML inflation uses the two-argument constructor
 * and the one-argument constructor delegates to it, so every instance enables it at creation.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The FrameLayout that FancyFrameLayoutBehavior is attached to in a CoordinatorLayout.
 */
public class NestedScrollingFrameLayout extends FrameLayout {

    public NestedScrollingFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public NestedScrollingFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
