/*
 * Shows and hides one view with 250 ms alpha fades and can hide it automatically 5 seconds after
 * it is shown. The pending auto-hide timer is held as an Rx subscription. fadeOut, fadeIn and
 * delayToFadeOut all cancel it first, so at most one timer is pending. fadeOut sets the view to
 * GONE only when its animation ends. fadeIn uses the remembered fade-out animation to cut short
 * one still running before fading back in.
 */
package com.lanmeto.music2gather.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lanmeto.music2gather.rx.RxUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class FadeAnimationHelper {
    @NonNull
    protected final View target;
    @Nullable
    private Subscription delayFadeOutSubscription;
    @Nullable
    private Animation fadeOutAnimation;

    public FadeAnimationHelper(@NonNull View target) {
        this.target = target;
    }

    public void revokeDelayFadeOut() {
        if (delayFadeOutSubscription != null) {
            delayFadeOutSubscription.unsubscribe();
            delayFadeOutSubscription = null;
        }
    }

    public void delayToFadeOut() {
        revokeDelayFadeOut();
        // The timer fires after 5000 ms and observeOn moves delivery to the main thread, since
        // fadeOut touches the view. Errors go to RxUtils.silentError.
        delayFadeOutSubscription = Observable
                .timer(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lo -> fadeOut(), RxUtils.silentError());
    }

    /**
     * A visible view fades out; GONE or INVISIBLE views fade in with auto-hide enabled.
     */
    public void toggle() {
        if (target.getVisibility() == View.VISIBLE) {
            fadeOut();
        } else {
            fadeIn(true);
        }
    }

    public void fadeOut() {
        revokeDelayFadeOut();

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(250);
        // Fill-after holds alpha at 0 until the listener sets GONE at the end.
        animation.setFillAfter(true);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.GONE);
            }
        });
        target.startAnimation(animation);
        fadeOutAnimation = animation;
    }

    public void fadeIn(boolean delayFadeOut) {
        revokeDelayFadeOut();
        Animation running = target.getAnimation();
        if (running != null && running == fadeOutAnimation && !running.hasEnded()) {
            // A fade-out still in progress is dropped and the view is faded in again from transparent.
            running.setAnimationListener(null);
            target.clearAnimation();
            target.setVisibility(View.GONE);
        }
        // An already visible view is not animated; only the auto-hide timer is restarted, when
        // requested.
        if (target.getVisibility() == View.VISIBLE) {
            if (delayFadeOut) {
                delayToFadeOut();
            }
        } else {
            // The view must be visible before the animation starts, or it would not be drawn
            // during the fade-in.
            target.setVisibility(View.VISIBLE);

            AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
            animation.setDuration(250);
            animation.setFillAfter(true);
            if (delayFadeOut) {
                // The timer starts only when the fade-in finishes, so the view hides 5 seconds
                // after it is fully shown.
                animation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        delayToFadeOut();
                    }
                });
            }
            target.startAnimation(animation);
        }
    }
}
