/*
 * Playback bar for a lesson: a progress bar, elapsed and total time, a play/pause label, a stop
 * button, an optional menu and a row of bookmark markers. The constructor inflates and binds the
 * layout, then reads one boolean styleable attribute to set menu visibility. Callers set the
 * duration and then positions in milliseconds on one scale, and call setState to swap the label.
 * User actions come back as Rx streams for stop, menu and bookmark taps, and through a Kotlin
 * Function0 for play toggles.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.jakewharton.rxbinding.view.RxView;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function0;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class LessonControlBar extends LinearLayout {

    /**
     * Accepted by setState. Any value other than STARTED shows the start label, so STOPPED and
     * PAUSED look the same.
     */
    public static final int STOPPED = 0;
    public static final int STARTED = 1;
    public static final int PAUSED = 2;
    @BindView(R.id.progress)
    ProgressBar progressBar;


    @BindView(R.id.currentPosition)
    TextView currentPositionTextView;

    @BindView(R.id.totalDuration)
    TextView totalDurationTextView;

    @BindView(R.id.playPauseButton)
    TextView playPauseButton;

    @BindView(R.id.stopButton)
    Button stopButton;

    @BindView(R.id.menu)
    View menuView;

    @BindView(R.id.tag_container)
    LinearLayout tagContainer;

    @BindView(R.id.startContainer)
    View startContainer;

    /**
     * Emits the millisecond position stored on a bookmark marker when that marker is clicked.
     */
    private final PublishSubject<Integer> interruptSubject = PublishSubject.create();

    public LessonControlBar(Context context) {
        this(context, null);
    }

    public LessonControlBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessonControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = inflate(context, R.layout.view_lesson_control_bar, this);
        ButterKnife.bind(this, rootView);

        // Without XML attributes the menu keeps the visibility the layout gives it.
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.LessonControlBar, 0, 0
            );
            // recycle runs in finally so the TypedArray is returned even if reading the attribute
            // throws.
            try {
                // first attribute of the LessonControlBar styleable: menu visibility
                boolean menuVisible = a.getBoolean(
                        0, false
                );
                setMenuVisible(menuVisible);
            } finally {
                a.recycle();
            }
        }
    }

    public void setMenuVisible(boolean flag) {
        // GONE removes the menu from layout so the other controls take its space.
        if (flag)
            menuView.setVisibility(View.VISIBLE);
        else
            menuView.setVisibility(View.GONE);
    }

    @NonNull
    public Observable<Integer> didClickBookmark() {
        return interruptSubject.asObservable();
    }

    public void setState(int state) {
        if (PAUSED == state) {
            playPauseButton.setText(R.string.action_start);
        } else if (STARTED == state) {
            playPauseButton.setText(R.string.action_pause);
        } else {
            playPauseButton.setText(R.string.action_start);
        }
    }

    /**
     * Expects milliseconds on the same scale as setDuration. The text uses whole seconds,
     * truncated: 61999 ms passes 61 to CommonUtils.getSecText.
     */
    public void setPosition(int ms) {
        progressBar.setProgress(ms);
        String timeText = CommonUtils.getSecText(ms / 1000);
        currentPositionTextView.setText(timeText);
    }

    public void setDuration(int ms) {
        String timeText = CommonUtils.getSecText(ms / 1000);
        // Max is set in milliseconds so setPosition can pass milliseconds directly as progress.
        progressBar.setMax(ms);
        totalDurationTextView.setText(timeText);
    }

    public void setOnTogglePlayListener(@NonNull Function0 listener) {
        // Setting a new listener replaces any earlier one on the start area; the Kotlin function
        // is invoked with no arguments.
        startContainer.setOnClickListener(view -> listener.invoke());
    }

    @NonNull
    public Observable<Void> didClickStop() {
        // RxView.clicks sets the stop button's click listener while it is subscribed.
        return RxView.clicks(stopButton);
    }

    @NonNull
    public Observable<Void> didTapMenu() {
        return RxView.clicks(menuView);
    }

    public void setBookmarks(@NonNull List<Integer> listInterrupts) {
        // Sorts the caller's list in place, so markers are added in ascending time order and the
        // caller's list ends up sorted too.
        Collections.sort(listInterrupts);

        // Waits for the container's next global layout, takes only that one event, then rebuilds
        // the markers on the main thread. Markers therefore appear only after a layout pass
        // happens.
        RxView.globalLayouts(tagContainer)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        v -> {
                            // Clears old markers so repeated calls do not pile up duplicates.
                            tagContainer.removeAllViews();
                            for (int intTag : listInterrupts) {
                                View view = inflate(getContext(), R.layout.view_interrupt_tag, null);
                                TextView posText = view.findViewById(R.id.positionText);
                                String timeText = CommonUtils.getSecText(intTag / 1000);
                                posText.setText(timeText);
                                tagContainer.addView(view);
                                // Stores the position on the marker as a tag so the shared click
                                // lambda can read it back.
                                view.setTag(R.id.tag, intTag);
                                view.setOnClickListener(
                                        marker -> interruptSubject.onNext((Integer) marker.getTag(R.id.tag))
                                );
                            }
                        }
                );
    }
}
