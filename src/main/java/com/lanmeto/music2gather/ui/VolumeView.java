/*
 * Provides a volume control made of a ten-step seek bar and ten bar views that turn blue up to the
 * current step. Progress changes, whether from a drag or from setVolume, become a 0 to 1 value
 * pushed into a BehaviorSubject, so new subscribers get the latest volume at once. Enabled state
 * only changes the colouring: when disabled, every bar is grey.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class VolumeView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
	@BindView(R.id.seek_bar)
	SeekBar seekBar;
	@BindView(R.id.bar01)
	View bar01;
	@BindView(R.id.bar02)
	View bar02;
	@BindView(R.id.bar03)
	View bar03;
	@BindView(R.id.bar04)
	View bar04;
	@BindView(R.id.bar05)
	View bar05;
	@BindView(R.id.bar06)
	View bar06;
	@BindView(R.id.bar07)
	View bar07;
	@BindView(R.id.bar08)
	View bar08;
	@BindView(R.id.bar09)
	View bar09;
	@BindView(R.id.bar10)
	View bar10;

	@BindColor(R.color.key_blue)
	int blueColor;
	@BindColor(R.color.grey_d8)
	int greyColor;

	/**
	 * Filled bar01 to bar10 in the constructor, so index i stands for step i+1.
	 */
	private View[] bars = new View[10];

	/**
	 * Starts at 0, so subscribers see 0.0 before any progress change.
	 */
	private final BehaviorSubject<Float> volumeSubject = BehaviorSubject.create(0f);

	public VolumeView(@NonNull Context context) {
		this(context, null);
	}

	public VolumeView(@NonNull Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VolumeView(@NonNull Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ButterKnife.bind(this, inflate(context, R.layout.view_volume, this));
		bars[0] = bar01;
		bars[1] = bar02;
		bars[2] = bar03;
		bars[3] = bar04;
		bars[4] = bar05;
		bars[5] = bar06;
		bars[6] = bar07;
		bars[7] = bar08;
		bars[8] = bar09;
		bars[9] = bar10;
		// A max of 10 makes each step one tenth of the volume and one bar.
		seekBar.setMax(10);
		seekBar.setOnSeekBarChangeListener(this);
		// Needs bars filled and colours bound first; paints the initial state, all grey at
		// progress 0.
		updateBarBackground();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateBarBackground();
	}

	public void setVolume(float value) {
		// Example: 0.35 * 10 = 3.5 truncates to 3, lighting three bars and emitting about 0.3; the
		// seek bar clamps progress to 0..10, and setting the current step again fires no change.
		seekBar.setProgress((int) (value * 10));
	}

	@NonNull
	public Observable<Float> volumeChanges() {
		return volumeSubject.asObservable();
	}

	private void updateBarBackground() {
		int i;
		// All ten go grey first so that lowering the volume dims bars lit earlier.
		for (i = 0; i < 10; ++i)
			bars[i].setBackgroundColor(greyColor);

		if(isEnabled()) {
			// Progress 4 colours bars[0] to bars[3] blue.
			for (i = 0; i < seekBar.getProgress(); ++i)
				bars[i].setBackgroundColor(blueColor);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Example: progress 7 emits roughly 0.7, since float multiplication can add a tiny error;
		// this fires for both user drags and setVolume.
		volumeSubject.onNext(progress * 0.1f);
		updateBarBackground();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
