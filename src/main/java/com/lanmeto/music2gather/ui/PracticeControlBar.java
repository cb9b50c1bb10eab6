/*
 * Holds the five practice buttons from view_practice_control_bar. State flows in through setters,
 * and clicks flow out to a presenter. Setters set each button's label, selected state, opacity or
 * visibility. Clicks leave either as RxBinding observables or, for accompaniment, through one
 * Kotlin callback. All toggles share setOn, so "on" always looks the same: selected and fully
 * opaque.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.options.PracticeState;

import kotlin.jvm.functions.Function0;

import rx.Observable;

/**
 * Practice bar: start/stop, accompaniment, metronome (showing the BPM), Bluetooth pedal and
 * audio recording. A toggle that is on is shown selected; one that is off is dimmed.
 */
public class PracticeControlBar extends LinearLayout {
    private final TextView startButton;
    private final TextView accompanimentButton;
    private final TextView metronomeButton;
    private final TextView bluetoothButton;
    private final TextView audioRecordButton;

    public PracticeControlBar(@NonNull Context context) {
        this(context, null);
    }

    public PracticeControlBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PracticeControlBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_practice_control_bar, this);
        startButton = findViewById(R.id.practice_start_button);
        accompanimentButton = findViewById(R.id.practice_accompaniment_button);
        metronomeButton = findViewById(R.id.practice_metronome_button);
        bluetoothButton = findViewById(R.id.practice_bluetooth_button);
        audioRecordButton = findViewById(R.id.practice_audio_record_button);

        // Everything starts idle and off until the presenter reports its state.
        setPracticing(PracticeState.IDLE);
        setAccompanimentAvailable(false);
        setAccompanimentEnabled(false);
        setMetronomeState(false);
        setBluetoothState(false);
        setAudioRecordEnabled(false);
    }

    @NonNull
    public Observable<Void> didClickStart() {
        // RxView.clicks installs the button's OnClickListener, so only the most recent
        // subscription to one of these observables receives clicks for that button. It must be
        // subscribed on the main thread.
        return RxView.clicks(startButton);
    }

    @NonNull
    public Observable<Void> didTapMetronome() {
        return RxView.clicks(metronomeButton);
    }

    @NonNull
    public Observable<Void> didTapBluetooth() {
        return RxView.clicks(bluetoothButton);
    }

    @NonNull
    public Observable<Void> didTapAudioRecord() {
        return RxView.clicks(audioRecordButton);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnAccompanimentClickListener(@NonNull Function0 listener) {
        // Function0 is Kotlin's no-argument function type; its return value is ignored here.
        accompanimentButton.setOnClickListener(view -> listener.invoke());
    }

    /**
     * PRACTICING shows the stop label, IDLE the start label.
     */
    public void setPracticing(@NonNull PracticeState state) {
        // Any state other than PRACTICING is shown as idle, with the start label and no selection.
        startButton.setText(state == PracticeState.PRACTICING ? R.string.action_stop : R.string.action_start);
        startButton.setSelected(state == PracticeState.PRACTICING);
    }

    /**
     * Without an accompaniment track the button is hidden.
     */
    public void setAccompanimentAvailable(boolean available) {
        // GONE, not INVISIBLE, so the hidden button takes no space in the row.
        accompanimentButton.setVisibility(available ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the accompaniment is switched on.
     */
    public void setAccompanimentEnabled(boolean enabled) {
        setOn(accompanimentButton, enabled);
    }

    public void setMetronomeState(boolean on) {
        setOn(metronomeButton, on);
    }

    public void setBpm(int bpm) {
        // Only the label changes. The metronome's on/off look is left to setMetronomeState, so the
        // two can be set in either order.
        metronomeButton.setText(getContext().getString(R.string.format_bpm, bpm));
    }

    public void setBluetoothState(boolean enabled) {
        setOn(bluetoothButton, enabled);
    }

    public void setAudioRecordEnabled(boolean enabled) {
        setOn(audioRecordButton, enabled);
    }

    /**
     * "On" means selected and fully opaque, and "off" means unselected at half opacity. The
     * selected state lets the layout's drawables show which toggles are active.
     */
    private static void setOn(@NonNull View button, boolean on) {
        button.setSelected(on);
        button.setAlpha(on ? 1f : 0.5f);
    }
}
