/*
 * Playback strip made of a seek bar with position and duration labels, play/pause and stop
 * buttons, and an optional loop button. Callers push player state in through setState, setPosition
 * and setDuration, all in milliseconds, and receive user actions as RxJava observables. The seek
 * listener and setPosition share the isTouchingSeekBar flag, so playback updates never fight a
 * drag. Only the released position is published, through the subject.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MediaControlBar extends LinearLayout {
    /**
     * Values accepted by setState; any other int is handled like STOPPED.
     */
    public static final int
            STOPPED = 0,
            STARTED = 1,
            PAUSED = 2;

    @BindView(R.id.seekbar)
    SeekBar seekBar;

    @BindView(R.id.current_position)
    TextView currentPositionView;

    @BindView(R.id.total_duration)
    TextView totalDurationView;

    @BindView(R.id.play_pause)
    ImageButton playPauseButton;

    @BindView(R.id.stop)
    ImageButton stopButton;

    @BindView(R.id.seek_container)
    FrameLayout bookmarkContainer;

    @BindView(R.id.loop)
    ImageButton loopButton;

    @BindColor(R.color.key_red)
    int redColor;

    @BindColor(R.color.grey_97)
    int greyColor;

    @BindDrawable(R.drawable.icon_dot)
    Drawable greyThumb;

    @BindDrawable(R.drawable.icon_dot_red)
    Drawable redThumb;

    /**
     * True between touch start and release on the seek bar. While it is set, setPosition drops
     * updates rather than queueing them.
     */
    private boolean isTouchingSeekBar;
    /**
     * Emits the progress in milliseconds once per finished drag. As a PublishSubject, it gives
     * late subscribers no earlier drags.
     */
    private final PublishSubject<Integer> didDragSeekerSubject = PublishSubject.create();

    @NonNull
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
            // Progress and max are both in milliseconds, so the label shows whole seconds: 95500
            // passes 95 to getSecText. This also runs when setPosition changes the progress, so
            // the label follows the thumb either way.
            int currentPositionMilliseconds = seekBar.getProgress();
            String currentPositionText = CommonUtils.getSecText(currentPositionMilliseconds / 1000);
            currentPositionView.setText(currentPositionText);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTouchingSeekBar = true;
        }

        @Override
        public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
            isTouchingSeekBar = false;
            // The flag is cleared before emitting, so position updates are accepted again as soon
            // as the seek request goes out.
            didDragSeekerSubject.onNext(seekBar.getProgress());
        }
    };

    public MediaControlBar(@NonNull Context context) {
        this(context, null);
    }


    public MediaControlBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.view_media_control_bar , this);
        ButterKnife.bind(this, view);

        // greyThumb is injected by the bind call above, so this must come after it.
        seekBar.setThumb(greyThumb);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        setPosition(0);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.MediaControlBar,
                    0, 0);

            try {
                // Index 0 of the MediaControlBar styleable defaults to false, which makes the loop
                // button GONE. Without XML attributes this block is skipped and the layout's own
                // visibility stands.
                boolean showLoop = a.getBoolean(0, false);
                setLoopButtonVisible(showLoop);
            } finally {
                a.recycle();
            }
        }
    }

    public void setLooping(boolean looping) {
        loopButton.setSelected(looping);
    }

    @NonNull
    public Observable<Void> didTapLooping() {
        return RxView.clicks(loopButton);
    }

    public void setLoopButtonVisible(boolean visible) {
        if (visible) {
            loopButton.setVisibility(View.VISIBLE);
        } else {
            loopButton.setVisibility(View.GONE);
        }
    }

    public void setState(int state) {
        // PAUSED only swaps the icon, keeping the red text, the red thumb and the current position
        // set while STARTED.
        if (PAUSED == state) {
            playPauseButton.setBackgroundResource(R.drawable.icon_media_play);
        } else if (STARTED == state) {
            playPauseButton.setBackgroundResource(R.drawable.icon_media_pause);
            currentPositionView.setTextColor(redColor);
            seekBar.setThumb(redThumb);
        } else {
            seekBar.setThumb(greyThumb);
            setPosition(0);
            playPauseButton.setBackgroundResource(R.drawable.icon_media_play);
            currentPositionView.setTextColor(greyColor);
        }
    }

    @Deprecated
    public void onStateChanged(RxMediaPlayer.State state) {
        if (RxMediaPlayer.State.PAUSED == state) {
            setState(PAUSED);
        } else if (RxMediaPlayer.State.STARTED == state){
            setState(STARTED);
        } else {
            setState(STOPPED);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the parent alone does not stop children from taking touches, so each control
        // is set explicitly.
        playPauseButton.setEnabled(enabled);
        stopButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    public void setPosition(int milSec) {
        if (!isTouchingSeekBar) {
            seekBar.setProgress(milSec);
        }
    }

    @NonNull
    public Observable<Integer> didMoveSeeker() {
        return didDragSeekerSubject.asObservable();
    }

    public void setDuration(int milSec) {
        // Max and label come from the same milliseconds value: 200000 sets max 200000 and shows
        // 200 seconds. Integer division drops any partial second.
        String text = CommonUtils.getSecText(milSec / 1000);
        seekBar.setMax(milSec);
        totalDurationView.setText(text);
    }

    @NonNull
    public Observable<Void> didTogglePlay() {
        // Each call builds a new click observable for the button.
        return RxView.clicks(playPauseButton);
    }

    @NonNull
    public Observable<Void> didClickStop() {
        return RxView.clicks(stopButton);
    }
}
