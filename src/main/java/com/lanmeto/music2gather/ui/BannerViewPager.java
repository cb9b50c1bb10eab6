/*
 * Advances a multi-page pager automatically. startTurning posts a task that moves one page forward
 * and reposts itself with the same delay for as long as turning is set. stopTurning clears the
 * flag and removes any pending post, which ends the loop.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.pixplicity.multiviewpager.MultiViewPager;

import java.lang.ref.WeakReference;

public class BannerViewPager extends MultiViewPager {
    private long autoTurningTime;
    private boolean turning;
    private boolean canTurn = false;
    private AdSwitchTask adSwitchTask;

    public BannerViewPager(Context context) {
        super(context, null);
        adSwitchTask = new AdSwitchTask(this);
    }
    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        adSwitchTask = new AdSwitchTask(this);
    }

    public void startTurning(long autoTurningTime) {
        // Stopping first removes an earlier post, so two loops never run at once.
        if (turning) stopTurning();
        canTurn = true;
        this.autoTurningTime = autoTurningTime;
        turning = true;
        postDelayed(adSwitchTask, autoTurningTime);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(adSwitchTask);
    }

    private static class AdSwitchTask implements Runnable {
        /**
         * Held weakly so that a queued post doesn't keep the pager reachable. A collected pager
         * ends the loop.
         */
        private final WeakReference<BannerViewPager> reference;

        AdSwitchTask(BannerViewPager adSwitchViewPager) {
            this.reference = new WeakReference<>(adSwitchViewPager);
        }

        @Override
        public void run() {
            BannerViewPager viewPager = reference.get();
            if (viewPager == null) return;
            if (viewPager.turning) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                viewPager.postDelayed(viewPager.adSwitchTask, viewPager.autoTurningTime);
            }
        }
    }
}
