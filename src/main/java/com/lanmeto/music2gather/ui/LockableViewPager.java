/*
 * Touch handling and horizontal scroll reporting both check swipeLocked on every call. While it is
 * set they answer false, and otherwise they defer to ViewPager. A change to the flag therefore
 * applies from the next event.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off, so pages change only through setCurrentItem
 * (the main tabs, for example).
 */
public class LockableViewPager extends ViewPager {
    private boolean swipeLocked = false;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    /**
     * Short-circuit evaluation skips super while locked, so ViewPager never sees the gesture at
     * all.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }

    /**
     * Reporting no horizontal scroll while locked lets parent views take the swipe instead.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return !swipeLocked && super.canScrollHorizontally(direction);
    }
}
