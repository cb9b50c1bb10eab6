/*
 * Attached to NestedScrollingFrameLayout children in a CoordinatorLayout; because both touch
 * callbacks return false, parent and child get their touch events as if no behavior were set.
 */
package com.lanmeto.music2gather.ui;

import android.support.design.widget.CoordinatorLayout;
import android.view.MotionEvent;

// Touch handling is disabled: no events are intercepted or consumed.
public class FancyFrameLayoutBehavior extends CoordinatorLayout.Behavior<NestedScrollingFrameLayout> {
  float lastY;

  boolean isScrolling = false;

  @Override public boolean onInterceptTouchEvent(CoordinatorLayout parent,
                                                 final NestedScrollingFrameLayout child, MotionEvent e) {
    return false;
  }

  @Override public boolean onTouchEvent(CoordinatorLayout parent,
                                        final NestedScrollingFrameLayout child, MotionEvent e) {
    return false;
  }

  /**
   * Returns 0 for any event.
   */
  int calculateDistanceY(MotionEvent e){
    return 0;
  }
}
