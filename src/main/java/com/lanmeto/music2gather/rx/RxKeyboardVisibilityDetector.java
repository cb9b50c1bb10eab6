/*
 * Turns layout changes of an activity's decor view into keyboard shown and hidden events. On each
 * global layout it measures the visible window frame and compares the frame's height with the
 * previous measurement. A shrink of more than 150 px reports a shown keyboard with its height, and
 * a growth of more than 150 px reports it hidden.
 */
package com.lanmeto.music2gather.rx;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;

import rx.Observable;
import rx.Subscriber;

public class RxKeyboardVisibilityDetector {
    private static final int MIN_KEYBOARD_HEIGHT_PX = 150;

    @NonNull
    public static Observable<Change> visibilityChanges(@NonNull final Activity activity) {
        return Observable.create(new Observable.OnSubscribe<Change>() {
            @Override
            public void call(@NonNull final Subscriber<? super Change> subscriber) {
                final View decorView = activity.getWindow().getDecorView();
                // Each subscription registers its own listener, and each listener keeps its own
                // remembered height.
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    private final Rect windowVisibleDisplayFrame = new Rect();
                    private int lastVisibleDecorViewHeight;

                    @Override
                    public void onGlobalLayout() {
                        decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                        final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                        Change change = null;

                        // The first layout only records a baseline, because 0 means nothing has
                        // been measured yet, and it emits no event.
                        if (lastVisibleDecorViewHeight != 0) {
                            // For example, going from 1800 to 1000 exceeds 1000 + 150, so the
                            // keyboard counts as shown; a change of 150 px or less emits nothing.
                            if (lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                                // The keyboard height is the part of the decor view that lies
                                // below the visible frame's bottom edge.
                                final int currentKeyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;
                                change = new Change(true, currentKeyboardHeight);
                            } else if (lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight) {
                                change = new Change(false, 0);
                            }
                        }
                        // The baseline moves on every layout, so two shrinks of 100 px each emit
                        // nothing, even though together they exceed the threshold.
                        lastVisibleDecorViewHeight = visibleDecorViewHeight;

                        if (!subscriber.isUnsubscribed() && change != null) {
                            subscriber.onNext(change);
                        }
                    }
                });
            }
        });
    }

    /**
     * Immutable event; height is always 0 when visible is false.
     */
    public static final class Change {
        public final boolean visible;
        public final int height;

        Change(boolean visible, int currentHeight) {
            this.visible = visible;
            this.height = currentHeight;
        }

        @Override
        public String toString() {
            return "Keyboard.Visibility:" + visible + "\nKeyboard.Height:" + height;
        }
    }
}
