/*
 * Runs a metronome whose on/off state, beats per bar, tempo and volume are each held in a
 * BehaviorSubject, so subscribers get the current value at once and then every change. Turning it
 * on starts an Rx interval timed from the tempo, and each tick plays one of two preloaded sounds.
 * Changing tempo or beats while running restarts the interval. Volume is clamped to 0–1 and stored
 * through PrefsHelper, which also supplies it at construction.
 */
package com.lanmeto.music2gather.controller;

import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.NonNull;

import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.helper.PrefsHelper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;

public class MetronomePlayer {

  private final BehaviorSubject<Float> volumeSubject = BehaviorSubject.create(0f);
  private final BehaviorSubject<Integer> beatSubject = BehaviorSubject.create(BEATS_DEFAULT);
  private final BehaviorSubject<Integer> bpmSubject = BehaviorSubject.create(BPM_DEFAULT);
  private final BehaviorSubject<Boolean> stateSubject = BehaviorSubject.create(false);
  /**
   * At most two sounds play at once, on the music stream.
   */
  private final SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);

  private final PrefsHelper prefsHelper;
  private int aId;
  private int bId;
  private Subscription metronomeTick;

  private static final int BEATS_DEFAULT = 1;
  private static final int BEATS_MIN = 1;
  private static final int BEATS_MAX = 12;
  public static final int BPM_MIN = 20;
  private static final int BPM_DEFAULT = 120;
  public static final int BPM_MAX = 300;

  MetronomePlayer(@NonNull final PrefsHelper prefsHelper) {
    this.prefsHelper = prefsHelper;
    // Replaces the 0f start value with the stored volume, so volume subscribers see the saved
    // level.
    volumeSubject.onNext(prefsHelper.getMetronomeVolume());
    aId = soundPool.load(M2GApp.getInstance(), R.raw.beat_a, 1);
    bId = soundPool.load(M2GApp.getInstance(), R.raw.beat_b, 1);
  }

  public Observable<Integer> beatChanges() {
    return beatSubject.asObservable();
  }

  public Observable<Integer> bpmChanges() {
    return bpmSubject.asObservable();
  }

  public Observable<Boolean> stateChanges() {
    return stateSubject.asObservable();
  }

  public Observable<Float> volumeChanges() {
    return volumeSubject.asObservable();
  }

  public boolean isOn() {
    return stateSubject.getValue();
  }

  public void toggleState() {
    // Reads the old state before flipping it, so the isOn() check below sees the new state and
    // starts the timer when switching on.
    final boolean isOn = stateSubject.getValue();
    stateSubject.onNext(!isOn);
    if (isOn()) {
      startMetronome();
    } else {
      stopMetronome();
    }
  }

  public void setVolume(float volume) {
    volumeSubject.onNext(Math.min(1f, Math.max(0f, volume)));
    prefsHelper.setMetronomeVolume(getVolume());
  }

  public float getVolume() {
    return volumeSubject.getValue();
  }

  public void increaseBeats() {
    setBeats(getBeats() + 1);
  }

  public void decreaseBeats() {
    setBeats(getBeats() - 1);
  }

  private int getBeats() {
    return beatSubject.getValue();
  }

  public int getBpm() {
    return bpmSubject.getValue();
  }

  private void setBeats(int beats) {
    // Clamps to 1–12, e.g. 13 becomes 12 and 0 becomes 1; an unchanged value emits nothing and
    // leaves the timer running.
    final int newBeats = Math.min(Math.max(BEATS_MIN, beats), BEATS_MAX);
    if (newBeats != beatSubject.getValue()) {
      beatSubject.onNext(newBeats);
      if (isOn()) {
        startMetronome();
      }
    }
  }

  public void setBpm(int bpm) {
    final int newBpm = Math.min(Math.max(BPM_MIN, bpm), BPM_MAX);
    if (newBpm != bpmSubject.getValue()) {
      bpmSubject.onNext(newBpm);
      if (isOn()) {
        startMetronome();
      }
    }
  }

  private void stopMetronome() {
    if (metronomeTick != null) {
      metronomeTick.unsubscribe();
      metronomeTick = null;
    }
  }

  private void startMetronome() {
    // Milliseconds per beat, truncated: 120 bpm gives 500, 70 bpm gives 857.14 and so 857.
    final long period = (long) (60f / this.getBpm() * 1000f);
    // Cancels any running interval first so that only one schedule ever plays.
    stopMetronome();
    // the first tick of each bar plays the accented sound
    metronomeTick = Observable.interval(period, TimeUnit.MILLISECONDS)
            .map(count -> count % getBeats() == 0)
            .subscribe(this::playBeats);
  }

  /**
   * Volume is read on every tick, so setVolume takes effect on the next beat without a restart.
   */
  private void playBeats(boolean isFirst) {
    if (isFirst) {
      soundPool.play(aId, getVolume(), getVolume(), 0, 0, 1);
    } else {
      soundPool.play(bId, getVolume(), getVolume(), 0, 0, 1);
    }
  }
}
