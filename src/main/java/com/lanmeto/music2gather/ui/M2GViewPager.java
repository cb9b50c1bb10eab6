/*
 * Decides whether a horizontal drag belongs to the pager or to a zoomed ImageViewTouch page, and
 * lets callers freeze paging. ViewPager calls canScroll before taking a drag. A zoomed image
 * answers from its bitmap edges, while an unzoomed image falls back to the default check. The
 * swipeLocked flag is read by all three touch overrides and blocks swiping outright.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A custom view pager that will prevent scroll while image view touch is scrolling
 */
public class M2GViewPager extends ViewPager {
    /**
     * While true, the touch and scroll overrides return false without asking ViewPager, so swipes
     * neither move pages nor get intercepted.
     */
    private boolean swipeLocked = false;

    public M2GViewPager(Context context) {
        super(context);
    }

    public M2GViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if(v instanceof ImageViewTouch) {
            ImageViewTouch imageView = (ImageViewTouch) v;
            float scale = imageView.getScale();
            float minScale = imageView.getMinScale();
            // Any scale other than the minimum means the image may be panned, so its edges decide.
            // At minimum scale the drag gets the default handling and normally turns the page.
            if(scale != minScale) {
                return imageViewTouchCanScroll(imageView, dx);
            } else {
                return super.canScroll(v, checkV, dx, x, y);
            }
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * Returns true while the bitmap edge on the side being dragged toward is more than 1 pixel
     * from the pager's on-screen edge, so the pager leaves the drag to panning. Example: dx -30,
     * bitmap right 1400 and visible right 1080 give 320 > 1, so the image keeps the drag; once the
     * two are within 1 pixel, the pager takes over.
     */
    private boolean imageViewTouchCanScroll(@NonNull ImageViewTouch imageView, int dx) {
        RectF bitmapRect = imageView.getBitmapRect();
        Rect globalVisibleRect = new Rect();
        this.getGlobalVisibleRect(globalVisibleRect);

        // A null bitmap rect means there is nothing to pan, so the drag goes to the pager.
        if(bitmapRect == null) {
            return false;
        }

        // A negative dx compares the right edges; zero or positive compares the left edges.
        if(dx < 0) {
            return Math.abs(bitmapRect.right - globalVisibleRect.right) > 1;
        } else {
            return Math.abs(bitmapRect.left - globalVisibleRect.left) > 1;
        }
    }

    public void setSwipeLocked(boolean swipeLocked){
        this.swipeLocked = swipeLocked;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, the short-circuit skips super, so ViewPager sees none of these events.
        return !swipeLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return !swipeLocked && super.canScrollHorizontally(direction);
    }
}
