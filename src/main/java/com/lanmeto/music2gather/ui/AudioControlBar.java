/*
 * Presents playback controls: a seek bar with position and duration labels, plus play/pause, stop
 * and delete buttons. Callers push duration, position and player state in. User intent comes out
 * as click observables and, once a drag ends, as the seek bar progress through didMoveSeeker.
 * While the thumb is held, incoming positions are ignored so the drag isn't overwritten.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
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

public class AudioControlBar extends LinearLayout {

    public static final int STOPPED = 0;
    public static final int STARTED = 1;
    public static final int PAUSED = 2;

    @SuppressWarnings("FieldCanBeLocal")
    @BindView(R.id.audio_seek_bar) SeekBar seekBar;
    @BindView(R.id.voice_play_position) TextView currentPositionView;
    @BindView(R.id.voice_play_duration) TextView totalDurationView;
    @BindView(R.id.play_voice_record) ImageButton playPauseButton;
    @BindView(R.id.stop_voice_record) ImageButton stopButton;
    @BindView(R.id.delete_voice) ImageButton deleteButton;

    @BindColor(R.color.key_red) int redColor;
    @BindColor(R.color.grey_97) int greyColor;

    @BindDrawable(R.drawable.icon_dot) Drawable greyThumb;
    @BindDrawable(R.drawable.icon_dot_red) Drawable redThumb;

    /**
     * True between touch start and stop. setPosition checks it so that outside updates don't fight
     * a drag.
     */
    private boolean isTouchingSeekBar;

    /**
     * Stays silent until a drag ends, and progress changes made through setPosition never reach
     * it.
     */
    private final PublishSubject<Integer> didDragSeekerSubject = PublishSubject.create();

    @NonNull
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is treated as milliseconds, so 65000 becomes 65 whole seconds before
            // formatting. This also runs for programmatic progress changes, which keeps the label
            // in step with the bar.
            String durationText = CommonUtils.getSecText(seekBar.getProgress() / 1000);
            currentPositionView.setText(durationText);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTouchingSeekBar = true;
        }

        @Override
        public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
            isTouchingSeekBar = false;
            // Emits once per finished drag, not on each step, with the final progress.
            didDragSeekerSubject.onNext(seekBar.getProgress());
        }
    };

    public AudioControlBar(Context context) { this(context,null); }
    public AudioControlBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_audio_control_bar, this);
        ButterKnife.bind(this);

        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        setPosition(0);
    }

    public void setPosition(int position) {
        if (!isTouchingSeekBar) seekBar.setProgress(position);
    }

    @NonNull
    public Observable<Integer> didMoveSeeker() {
        return didDragSeekerSubject.asObservable();
    }

    public void setDuration(int duration) {
        String durationText = CommonUtils.getSecText(duration / 1000);
        // Max uses the same millisecond units as setPosition, so a duration of 180000 spans the
        // whole bar and shows 180 seconds.
        seekBar.setMax(duration);
        totalDurationView.setText(durationText);
    }

    /**
     * PAUSED only swaps the icon and keeps the red thumb and label. STARTED turns the thumb and
     * label red. Any other state, including null, resets to grey, to zero position and to the play
     * icon.
     */
    public void setState(RxMediaPlayer.State state) {
        if (RxMediaPlayer.State.PAUSED == state) {
            playPauseButton.setBackgroundResource(R.drawable.icon_media_play);
        } else if (RxMediaPlayer.State.STARTED == state) {
            playPauseButton.setBackgroundResource(R.drawable.icon_media_pause);
            currentPositionView.setTextColor(redColor);
            seekBar.setThumb(redThumb);
        } else {
            seekBar.setThumb(this.greyThumb);
            // The reset goes through setPosition, so it is skipped while the user is still holding
            // the thumb.
            setPosition(0);
            playPauseButton.setBackgroundResource(R.drawable.icon_media_play);
            currentPositionView.setTextColor(greyColor);
        }
    }

    public Observable<Void> didTapDelete() {
        return RxView.clicks(deleteButton);
    }

    @NonNull
    public Observable<Void> didTogglePlay() {
        return RxView.clicks(playPauseButton);
    }

    @NonNull
    public Observable<Void> didClickStop() {
        return RxView.clicks(stopButton);
    }
}
