/*
 * Base for full-screen practice screens: it inflates the practice layout, binds the slide view and
 * control bar, and turns their events into actions. Metronome, Bluetooth-pedal and audio-record
 * taps go to the PracticePresenter that subclasses supply, and do nothing while it is null. The
 * start button goes to the host B1DetailActivity. Page turns arrive on the shared Rx bus.
 * Slide-view taps show or hide the control bar through a FadeAnimationHelper, in landscape only.
 * Each subscription made here is tied to the fragment lifecycle with bindToLifecycle.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.B1DetailActivity;
import com.lanmeto.music2gather.controller.PracticePresenter;
import com.lanmeto.music2gather.fragments.BlueToothPedalDialog;
import com.lanmeto.music2gather.fragments.MetronomeDialog;
import com.lanmeto.music2gather.helper.FadeAnimationHelper;
import com.lanmeto.music2gather.options.PageTurn;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.AbstractSlideView;
import com.lanmeto.music2gather.ui.PracticeControlBar;

import hugo.weaving.DebugLog;

import rx.android.schedulers.AndroidSchedulers;

public abstract class FSPracticeFragment extends FSFragment {

    @BindView(R.id.fs_slide_view) protected AbstractSlideView slideView;
    @BindView(R.id.fs_practice_control_bar) protected PracticeControlBar practiceControlBar;
    @BindView(R.id.debugBlockContainer) View debugBlockContainer;
    /**
     * Created in onCreateView, so it stays null until the view exists; onResume and onPause rely
     * on it having been set by then.
     */
    protected FadeAnimationHelper fadeAnimationHelper;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_full_screen_practice, container, false);
        ButterKnife.bind(this, root);

        // Must come after ButterKnife.bind, because the helper is built around the already bound
        // control bar.
        fadeAnimationHelper = new FadeAnimationHelper(practiceControlBar);

        // Taps are moved to the main thread before they reach the control-bar animation, and
        // stream errors are passed to silentError.
        slideView.didTaps().compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTapped, RxUtils.<Throwable>silentError());
        practiceControlBar.didClickStart().compose(bindToLifecycle())
                .subscribe(this::togglePractice, RxUtils.<Throwable>silentError());
        // The listener must return a value, so null is returned after calling toggleAccompaniment
        // with no argument.
        practiceControlBar.setOnAccompanimentClickListener(() -> {
            toggleAccompaniment(null);
            return null;
        });
        practiceControlBar.didTapMetronome().compose(bindToLifecycle())
                .subscribe(this::openMetronome);
        practiceControlBar.didTapBluetooth().compose(bindToLifecycle())
                .subscribe(this::openBluetoothDialog);
        practiceControlBar.didTapAudioRecord().compose(bindToLifecycle())
                .subscribe(this::toggleAudioRecord);
        // Returning true consumes every touch that reaches the root, so it goes no further up the
        // view tree. performClick is still called so click accessibility events fire.
        root.setOnTouchListener((v, event) -> {
            v.performClick();
            return true;
        });
        // Only PREV moves back; any other PageTurn value, not just a next turn, advances the slide
        // view.
        getRxBus().subscribe(PageTurn.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(turn -> {
                    if (PageTurn.Companion.getPREV() == turn) {
                        slideView.toPrev();
                    } else {
                        slideView.toNext();
                    }
                });
        debugBlockContainer.setVisibility(View.GONE);
        return root;
    }
    @Override
    public void onResume() {
        super.onResume();
        fadeAnimationHelper.fadeIn(isLandscape());
    }
    @Override
    public void onPause() {
        // Cancels any pending delayed fade-out before pausing, so it does not run while the
        // fragment is paused.
        fadeAnimationHelper.revokeDelayFadeOut();
        super.onPause();
    }
    /**
     * May return null; every caller in this class checks for null and then does nothing.
     */
    @Nullable
    protected abstract PracticePresenter getPracticePresenter();

    @DebugLog
    private void onTapped(int pageIndex) {
        // The page index is ignored, and in portrait a tap leaves the control bar as it is.
        if (isLandscape()) fadeAnimationHelper.toggle();
    }
    protected void togglePractice(Void __) {
        // Assumes the host is a B1DetailActivity, so the cast throws ClassCastException under any
        // other host; a detached fragment with a null activity is skipped.
        B1DetailActivity activity = ((B1DetailActivity) getActivity());
        if (null != activity)
            activity.togglePractice(null);
    }
    private void toggleAudioRecord(Void __) {
        PracticePresenter presenter = getPracticePresenter();
        if (null != presenter)
            presenter.toggleAudioRecord();
    }

    /** Accompaniment play/pause */
    protected abstract void toggleAccompaniment(Void __);

    private void openMetronome(Void __) {
        final PracticePresenter presenter = getPracticePresenter();
        if (null != presenter) {
            // A new dialog is made on each tap and given the presenter's metronome player before
            // it is shown.
            MetronomeDialog dialog = new MetronomeDialog();
            dialog.setMetronomePlayer(presenter.getMetronomePlayer());
            dialog.show(getFragmentManager(), MetronomeDialog.class.getSimpleName());
        }
    }
    private void openBluetoothDialog(Void __) {
        final PracticePresenter presenter = getPracticePresenter();
        if (null == presenter) return;

        // The dialog is shown first and handed the presenter afterwards.
        BlueToothPedalDialog btDialog = new BlueToothPedalDialog();
        btDialog.show(getFragmentManager(), BlueToothPedalDialog.class.getSimpleName());
        btDialog.setPresenter(presenter);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.prevBlockButton) void onPrevBlockClick() {
    }
    @SuppressWarnings("unused")
    @OnClick(R.id.nextBlockButton) void onNextBlockClick() {
    }
    /* close fullscreen mode */
    @Optional @SuppressWarnings("unused")
    @OnClick(R.id.fs_back)
    protected abstract void onBackPressed();
}
