/*
 * Wraps an AudioRecorder that writes to one file in Rx observables for start, pause and cancel,
 * and tracks the recorded time in milliseconds. Starting runs a 100 ms ticker that adds the time
 * since the previous tick to a duration subject. Pausing stops the ticker so the total holds, and
 * cancelling stops it and resets the total to zero. Each returned observable does its work only
 * when subscribed, and the action runs again on every subscription.
 */
package com.lanmeto.music2gather.rx;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.github.lassana.recorder.AudioRecorder;
import com.github.lassana.recorder.AudioRecorderBuilder;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

public class RxContinuousAudioRecorder {
    /**
     * Only start changes this state, to RECORDING; pause and cancel leave it as it was.
     */
    private final BehaviorSubject<State> stateSubject = BehaviorSubject.create(State.INITIAL);
    /**
     * Holds the total milliseconds recorded across sessions; it starts at 0, so getValue in onTick
     * always has a number to add to.
     */
    private final BehaviorSubject<Integer> durationSubject = BehaviorSubject.create(0);

    @Nullable
    private Subscription timer;
    /**
     * Wall-clock time of the timer start or of the last tick, used as the base for the next
     * increment.
     */
    private long lastTime;

    @NonNull
    private final AudioRecorder recorder;

    public RxContinuousAudioRecorder(@NonNull Context context, @NonNull String outputFileName) {
        recorder = AudioRecorderBuilder
                .with(context)
                .fileName(outputFileName)
                .config(AudioRecorder.MediaRecorderConfig.DEFAULT)
                .loggable()
                .build();
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    @NonNull
    public Observable<Integer> getDuration() {
        return durationSubject.asObservable();
    }

    @NonNull
    public Observable<RxContinuousAudioRecorder> start() {
        return Observable.create(new Observable.OnSubscribe<RxContinuousAudioRecorder>() {
            @Override
            public void call(@NonNull final Subscriber<? super RxContinuousAudioRecorder> subscriber) {
                // The subscriber gets one item once recording starts but never onCompleted, so a
                // caller that wants a single result must limit the stream itself.
                recorder.start(new AudioRecorder.OnStartListener() {
                    @Override
                    public void onStarted() {
                        subscriber.onNext(RxContinuousAudioRecorder.this);
                        changeState(State.RECORDING);
                        // startTimer first stops any running timer, so a repeated start cannot
                        // leave two tickers adding time at once.
                        startTimer();
                    }

                    @Override
                    public void onException(Exception e) {
                        subscriber.onError(e);
                        stopTimer();
                    }
                });
            }
        });
    }

    @NonNull
    public Observable<RxContinuousAudioRecorder> pause() {
        return Observable.create(new Observable.OnSubscribe<RxContinuousAudioRecorder>() {
            @Override
            public void call(@NonNull final Subscriber<? super RxContinuousAudioRecorder> subscriber) {
                recorder.pause(new AudioRecorder.OnPauseListener() {
                    @Override
                    public void onPaused(String activeRecordFileName) {
                        subscriber.onNext(RxContinuousAudioRecorder.this);
                        // Stopping the timer freezes the total; the time between the last tick and
                        // the pause, up to about 100 ms, is not added.
                        stopTimer();
                    }

                    @Override
                    public void onException(Exception e) {
                        subscriber.onError(e);
                        stopTimer();
                    }
                });
            }
        });
    }

    @NonNull
    public Observable<RxContinuousAudioRecorder> cancel() {
        return Observable.create(new Observable.OnSubscribe<RxContinuousAudioRecorder>() {
            @Override
            public void call(@NonNull Subscriber<? super RxContinuousAudioRecorder> subscriber) {
                try {
                    // Locking on the instance excludes onTick, which is synchronized on the same
                    // object, so no tick can add time back after the reset to 0.
                    synchronized (RxContinuousAudioRecorder.this) {
                        stopTimer();
                        recorder.cancel();
                        durationSubject.onNext(0);
                    }

                    // If the subscriber has already unsubscribed, the result and any error are
                    // dropped.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(RxContinuousAudioRecorder.this);
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    private void startTimer() {
        stopTimer();
        lastTime = System.currentTimeMillis();
        timer = Observable
                .interval(100, TimeUnit.MILLISECONDS)
                .subscribe(this::onTick, RxUtils.silentError());
    }

    /**
     * For example, with a total of 500 and a base of 1000, a tick at 1103 makes the total 603 and
     * moves the base to 1103.
     */
    private synchronized void onTick(Long tick) {
        // A tick can still arrive after stopTimer has run; the null check skips it.
        if (timer == null) {
            return;
        }
        int sessionDuration = (int) (System.currentTimeMillis() - lastTime);

        int currentDuration = durationSubject.getValue();
        durationSubject.onNext(currentDuration + sessionDuration);
        lastTime = System.currentTimeMillis();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.unsubscribe();
            timer = null;
        }
    }

    @NonNull
    public State getState() {
        return stateSubject.getValue();
    }

    /**
     * Emits only on a real change, so subscribers see each transition once.
     */
    private void changeState(@NonNull State newState) {
        if (getState() != newState) {
            Timber.v("changeState:%s", newState.name);
            stateSubject.onNext(newState);
        }
    }

    public enum State {
        INITIAL("initial"),
        DATA_SOURCE_CONFIGURED("data_source_configured"),
        PREPARED("prepared"),
        RECORDING("recording"),
        STOPPED("stopped"),
        PAUSED("paused"),
        PLAYBACK_COMPLETED("completed"),
        RELEASED("released"),
        ERROR("error");

        public final String name;

        State(String state) {
            this.name = state;
        }
    }
}
