/*
 * Abstract full-screen listen screen that binds a slide view and a media control bar, and forwards
 * the bar's play, stop and seek events to abstract hooks. A FadeAnimationHelper built around the
 * control bar fades the bar in on resume and cancels a pending fade-out on pause. In landscape,
 * taps on the slide view toggle the bar. Every subscription ends with the fragment lifecycle and
 * sends errors to RxUtils.silentError.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.helper.FadeAnimationHelper;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.AbstractSlideView;
import com.lanmeto.music2gather.ui.MediaControlBar;

import hugo.weaving.DebugLog;

import rx.android.schedulers.AndroidSchedulers;

public abstract class FSListenFragment extends FSFragment {
    /**
     * Created in onCreateView and wrapping that call's mediaControlBar, so onResume and onPause
     * depend on the view having been created first.
     */
    protected FadeAnimationHelper fadeAnimationHelper;

    @BindView(R.id.fs_slide_view)
    protected AbstractSlideView slideView;

    @BindView(R.id.fs_media_control_bar)
    protected MediaControlBar mediaControlBar;

    @Optional
    @OnClick(R.id.fs_back)
    protected abstract void onBackPressed();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_screen_listen, container, false);
        ButterKnife.bind(this, view);

        fadeAnimationHelper = new FadeAnimationHelper(mediaControlBar);

        // Taps are moved to the main thread because onTapped drives the control bar through the
        // fade helper.
        slideView.didTaps()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTapped, RxUtils.silentError());
        mediaControlBar.didTogglePlay()
                .compose(bindToLifecycle())
                .subscribe(this::onTogglePlay, RxUtils.silentError());
        mediaControlBar.didClickStop()
                .compose(bindToLifecycle())
                .subscribe(this::onStopPlayback, RxUtils.silentError());
        mediaControlBar.didMoveSeeker()
                .compose(bindToLifecycle())
                .subscribe(this::onSeekPosition, RxUtils.silentError());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fades the control bar in on every resume, passing whether the screen is currently
        // landscape.
        fadeAnimationHelper.fadeIn(isLandscape());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any scheduled fade-out so it does not run while the fragment is paused.
        fadeAnimationHelper.revokeDelayFadeOut();
    }

    @DebugLog
    private void onTapped(int ignore) {
        if (isLandscape()) {
            fadeAnimationHelper.toggle();
        }
    }

    protected abstract void onTogglePlay(Void ignore);

    protected abstract void onStopPlayback(Void ignore);

    /**
     * Receives the seeker position reported by the control bar.
     */
    protected abstract void onSeekPosition(int progress);
}
