/*
 * Wraps an Android MediaPlayer in a state machine whose current state, position, duration,
 * buffering, seeking and looping values live in BehaviorSubjects, so late subscribers get the
 * latest value at once. The lifecycle calls (reset, setDataSource, prepare, start, pause, stop)
 * each return a deferred Observable: on subscription it checks the recorded state, calls the
 * player on a new thread, records the new state and emits this wrapper. State changes drive
 * everything else: STARTED starts a 33 ms sampling chain and applies the stored speed, and the
 * pausing, stopping and final states stop sampling. Calls must follow the player's order, reset or
 * fresh → setDataSource → prepare → start, or they fail with IllegalStateException.
 */
package com.lanmeto.music2gather.rx;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.lanmeto.music2gather.options.PlaybackSpeed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class RxMediaPlayer {
    /**
     * Delay between position samples in milliseconds; seekTo also adds it to the target as the
     * margin a sample must pass before a waited seek counts as done.
     */
    private static final int DEFAULT_SAMPLING_MILLIS = 33;
    @NonNull
    private final MediaPlayer mediaPlayer;
    /**
     * Recorded lifecycle state, starting at IDLE; changeState drops repeats, so subscribers see
     * each transition once and every can* check reads it.
     */
    private final BehaviorSubject<State> stateSubject;
    /**
     * Last sampled play position in ms; it is forced to 0 when the state becomes STOPPED or
     * PLAYBACK_COMPLETED.
     */
    private final BehaviorSubject<Integer> positionSubject;
    private final BehaviorSubject<Integer> durationSubject;
    private final BehaviorSubject<Integer> bufferPercentSubject;
    /**
     * True while a waited seek is pending; each value it takes sets the player volume through the
     * constructor's subscription.
     */
    private final BehaviorSubject<Boolean> seekingSubject;
    private final BehaviorSubject<Boolean> loopingSubject;
    /**
     * Scheduler for subscribeOn in the lifecycle methods; Schedulers.newThread gives each
     * subscription its own thread, so player calls run off the subscriber's thread.
     */
    private Scheduler scheduler;
    private String name;
    /**
     * Volume the player returns to when seeking ends; setVolume keeps it current.
     */
    private float volume;
    private boolean playbackSpeedEnabled;
    private PlaybackSpeed playbackSpeed;
    @Nullable
    private Subscription samplingSubscription;
    /**
     * Starts at -1 so the first sample, even at position 0, counts as forward progress in
     * onSamplePosition.
     */
    private int previousPosition;
    /**
     * Instance emitted by every lifecycle Observable and by a waited seek.
     */
    @NonNull
    private final RxMediaPlayer self;

    public RxMediaPlayer() {
        super();
        this.mediaPlayer = new MediaPlayer();
        scheduler = Schedulers.newThread();
        name = RxMediaPlayer.class.getSimpleName();
        durationSubject = BehaviorSubject.create(0);
        stateSubject = BehaviorSubject.create(State.IDLE);
        positionSubject = BehaviorSubject.create(0);
        loopingSubject = BehaviorSubject.create(mediaPlayer.isLooping());
        bufferPercentSubject = BehaviorSubject.create(0);
        seekingSubject = BehaviorSubject.create(false);
        volume = 1.0f;
        playbackSpeedEnabled = false;
        playbackSpeed = PlaybackSpeed.P100;
        previousPosition = -1;
        self = this;

        // One listener receives error, completion, buffering and seek-complete callbacks and turns
        // them into state and subject updates.
        final MediaPlayerListener listener = new MediaPlayerListener();
        mediaPlayer.setOnErrorListener(listener);
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnBufferingUpdateListener(listener);
        mediaPlayer.setOnSeekCompleteListener(listener);

        // The subject replays IDLE at once, which matches no case, so this subscription does
        // nothing until the first real transition.
        stateChanges()
                .subscribe(state -> {
                    switch (state) {
                        // Speed is stored while not started and pushed to the player here, because
                        // setPlaybackSpeed only applies it directly in STARTED.
                        case STARTED: {
                            startPositionSampling();
                            applyPlaybackSpeed();
                        }
                        break;
                        case PAUSED:
                        case STOPPED:
                        case PREPARED:
                        case PLAYBACK_COMPLETED:
                        case ERROR: {
                            stopPositionSampling();
                        }
                        break;
                    }
                });

        // Publishes position 0 on stop or completion so position observers see the reset without
        // waiting for a sample.
        stateChanges().filter(state -> State.STOPPED == state || State.PLAYBACK_COMPLETED == state)
                .map(state -> 0)
                .subscribe(positionSubject::onNext);

        CompositeSubscription compositeSubscription = new CompositeSubscription();

        // Mute the player while seeking, restore the volume afterwards
        final Subscription seekingSubscription = seekingSubject.subscribe(seeking -> {
            // The subject replays false on subscribe, so this also sets the player to the initial
            // volume of 1.0 during construction.
            if (seeking) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            } else {
                mediaPlayer.setVolume(volume, volume);
            }
        });
        compositeSubscription.add(seekingSubscription);
    }

    /**
     * PlaybackParams exist only from API 23, so below that the flag stays false whatever is
     * passed.
     */
    public void setPlaybackSpeedEnabled(boolean playbackSpeedEnabled) {
        if (Build.VERSION.SDK_INT >= 23) {
            this.playbackSpeedEnabled = playbackSpeedEnabled;
        } else {
            this.playbackSpeedEnabled = false;
        }
    }

    public boolean isPlaybackSpeedEnabled() {
        if (Build.VERSION.SDK_INT >= 23) {
            return playbackSpeedEnabled;
        }
        return false;
    }

    @NonNull
    public Observable<Integer> positionChanges() {
        // distinctUntilChanged drops equal repeated samples, e.g. while the player is paused or
        // buffering; getPosition reads the raw latest value.
        return positionSubject.distinctUntilChanged();
    }

    public int getPosition() {
        return positionSubject.getValue();
    }

    @NonNull
    public Observable<State> stateChanges() {
        return stateSubject.asObservable();
    }

    @NonNull
    public State getState() {
        return stateSubject.getValue();
    }

    public int getDuration() {
        return durationSubject.getValue();
    }

    @NonNull
    public Observable<Integer> durationChanges() {
        // Starts at 0 and gets the player's duration in ms during prepare, before PREPARED is
        // emitted.
        return durationSubject;
    }

    public void setVolume(float volume) {
        // Setting this during a waited seek un-mutes the player at once; the stored value is also
        // what seeking's end restores.
        this.volume = volume;
        mediaPlayer.setVolume(volume, volume);
    }

    @NonNull
    public Observable<Integer> bufferingPercentChanges() {
        return bufferPercentSubject;
    }

    @NonNull
    public Observable<Boolean> seekingChanges() {
        return seekingSubject;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @SuppressLint("BinaryOperationInTimber")
    private void changeState(@NonNull RxMediaPlayer.State state) {
        // Same-state calls are ignored, so a repeated start or pause emits and logs nothing new.
        if (getState() != state) {
            Timber.v(name + " changeState:" + state.name);
            stateSubject.onNext(state);
        }
    }

    @Deprecated
    private void setSeeking(boolean seeking) {
        // Emits only on an actual change, keeping the seeking subject free of duplicate values.
        if (seekingSubject.getValue() != seeking) {
            seekingSubject.onNext(seeking);
        }
    }

    @NonNull
    public Observable<RxMediaPlayer> reset() {
        // Nothing happens until subscription, and each subscription resets again; reset has no
        // state check, emits the wrapper and does not complete.
        return Observable.<RxMediaPlayer>create(subscriber -> {
            if (subscriber.isUnsubscribed()) {
                return;
            }
            try {
                mediaPlayer.reset();
                changeState(State.IDLE);
                subscriber.onNext(self);
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(scheduler);
    }

    @NonNull
    public Observable<RxMediaPlayer> setDataSource(@NonNull String dataSourcePath) {
        return Observable.<RxMediaPlayer>create(subscriber -> {
            if (subscriber.isUnsubscribed()) {
                return;
            }
            {
                // Only allowed from IDLE; otherwise the error message reads like "[RxMediaPlayer]
                // Can't 'setDataSource'. Current state:PREPARED".
                if (!canSetDataSource()) {
                    final String message = makeIllegalStateMessage("setDataSource");
                    subscriber.onError(new IllegalStateException(message));

                } else {
                    try {
                        Timber.v("SET_DATA_SOURCE:%s", dataSourcePath);
                        mediaPlayer.setDataSource(dataSourcePath);
                        changeState(State.INITIALIZED);
                        subscriber.onNext(self);
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(scheduler);
    }

    @NonNull
    public Observable<RxMediaPlayer> prepare() {
        return Observable.<RxMediaPlayer>create(subscriber -> {
            if (subscriber.isUnsubscribed()) {
                return;
            }
            {
                // Allowed from INITIALIZED, or from STOPPED to prepare the same source again.
                if (!canPrepare()) {
                    final String message = makeIllegalStateMessage("prepare");
                    subscriber.onError(new IllegalStateException(message));

                } else {
                    try {
                        Timber.v("PREPARE");
                        // PREPARING is emitted before the blocking prepare, and the duration is
                        // published before PREPARED so that PREPARED observers read the right
                        // value from getDuration.
                        changeState(State.PREPARING);
                        mediaPlayer.prepare();
                        durationSubject.onNext(mediaPlayer.getDuration());
                        changeState(State.PREPARED);
                        subscriber.onNext(self);
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(scheduler);
    }

    @NonNull
    public Observable<RxMediaPlayer> start() {
        return Observable.<RxMediaPlayer>create(subscriber -> {
            Timber.v("START");

            if (subscriber.isUnsubscribed()) {
                return;
            }
            {
                // Allowed from STARTED too, so starting twice reaches the player again but emits
                // no new state.
                if (!canStart()) {
                    final String message = makeIllegalStateMessage("tryStart");
                    subscriber.onError(new IllegalStateException(message));

                } else {
                    try {
                        mediaPlayer.start();
                        // The STARTED transition triggers sampling and speed through the
                        // constructor subscription.
                        changeState(State.STARTED);
                        subscriber.onNext(self);
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(scheduler);
    }

    @NonNull
    public Observable<RxMediaPlayer> seekTo(long ms) {
        return seekTo(ms, false);
    }

    @NonNull
    public Observable<RxMediaPlayer> seekTo(long ms, boolean wait) {
        // Unlike the other lifecycle methods, the seek is issued on the caller's thread when this
        // method is called, not when the result is subscribed.
        Timber.v("seekTo...%s position:%d", name, ms);
        // While a waited seek is pending, a new seek is skipped and the wrapper is emitted at once
        // without moving.
        if (seekingSubject.getValue()) {
            Timber.w("seeking is true???");
            return Observable.just(this);
        }
        if (!canSeek()) {
            final String message = makeIllegalStateMessage("seekTo");
            return Observable.error(new IllegalStateException(message));

        } else {
            // The (int) cast keeps only the low 32 bits of ms.
            mediaPlayer.seekTo((int) ms);
            if (wait) {
                // skip(1) drops the position the subject replays on subscribe; seeking to 5000
                // emits once a later sample reaches 5033 or more, and each later sample at or past
                // that point emits again. Seeking also ends through onSeekComplete or forward
                // sample progress.
                seekingSubject.onNext(true);
                mediaPlayer.setVolume(0.0f, 0.0f);
                // Emit once the sampled position has moved past the seek target
                return positionChanges()
                        .skip(1)
                        .filter(i -> i >= ms + DEFAULT_SAMPLING_MILLIS)
                        .doOnNext(i -> seekingSubject.onNext(false))
                        .map(pos -> self);
            } else {
                return Observable.just(this);
            }

        }
    }

    @NonNull
    public Observable<RxMediaPlayer> pause() {
        return Observable.<RxMediaPlayer>create(subscriber -> {
            if (subscriber.isUnsubscribed()) {
                return;
            }
            {
                // Allowed from STARTED or PAUSED; the error message names the action as
                // "pauseDemo".
                if (!canPause()) {
                    final String message = makeIllegalStateMessage("pauseDemo");
                    subscriber.onError(new IllegalStateException(message));

                } else {
                    try {
                        mediaPlayer.pause();
                        changeState(State.PAUSED);
                        subscriber.onNext(self);
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(scheduler);
    }

    @NonNull
    public Observable<RxMediaPlayer> stop() {
        return Observable.<RxMediaPlayer>create(subscriber -> {
            if (subscriber.isUnsubscribed()) {
                return;
            }
            {
                // When stopping is not allowed, it only logs and still emits and completes, so a
                // chain built on stop goes on.
                if (!canStop()) {
                    Timber.e("Can't stop! current state:%s", getState().toString());
                    subscriber.onNext(self);
                    subscriber.onCompleted();
                } else {
                    try {
                        mediaPlayer.stop();
                        changeState(State.STOPPED);
                        subscriber.onNext(self);
                        // stop is the only lifecycle Observable here that calls onCompleted.
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(scheduler);
    }

    /**
     * Runs at once, not as an Observable; sampling stops first so no timer reads the released
     * player, and END is in none of the can* lists, so every later state-checked call fails except
     * stop, which only logs.
     */
    public void release() {
        stopPositionSampling();
        mediaPlayer.release();
        changeState(State.END);
    }

    public void setSurface(@Nullable Surface surface) {
        if (surface != null) {
            Timber.i("[%s].setSurface", name);
        } else {
            Timber.i("[%s].clearSurface", name);
        }

        // Passing null detaches the video output.
        mediaPlayer.setSurface(surface);
    }

    public void setLooping(boolean looping) {
        // Emits the value read back from the player, and only when it changes.
        if (looping != mediaPlayer.isLooping()) {
            mediaPlayer.setLooping(looping);
            loopingSubject.onNext(mediaPlayer.isLooping());
        }
    }

    public boolean isLooping() {
        // Reads the cached subject, which setLooping keeps in sync with the player.
        return loopingSubject.getValue();
    }

    @NonNull
    public Observable<Boolean> loopingChanges() {
        return loopingSubject;
    }

    @NonNull
    private String makeIllegalStateMessage(String action) {
        // Uses the state's label, e.g. "COMPLETED" for PLAYBACK_COMPLETED.
        return "[" + name + "] Can't '" + action + "'. Current state:" + getState().name;
    }

    private boolean canSetDataSource() {
        switch (getState()) {
            case IDLE:
                return true;
            default:
                return false;
        }
    }

    public boolean canPause() {
        switch (getState()) {
            case STARTED:
            case PAUSED:
                return true;
            default:
                return false;
        }
    }

    /**
     * STOPPED is included, so a second stop reaches the player again without a new state.
     */
    public boolean canStop() {
        switch (getState()) {
            case STARTED:
            case PAUSED:
            case STOPPED:
            case PREPARED:
            case PLAYBACK_COMPLETED:
                return true;
            default:
                return false;
        }
    }

    public boolean canStart() {
        switch (getState()) {
            case STARTED:
            case PAUSED:
            case PREPARED:
            case PLAYBACK_COMPLETED:
                return true;
            default:
                Timber.w("cannot start player, current state:%s", getState().toString());
                return false;
        }
    }

    /**
     * Speed reaches the player only while started, since a non-zero speed would resume a paused
     * player. Otherwise it is kept and applied on the next STARTED.
     */
    private boolean canSetPlaybackParams() {
        switch (getState()) {
            case STARTED:
                return true;
            default:
                return false;
        }
    }

    /**
     * The speed is always stored; it reaches the player now only if started, otherwise on the next
     * STARTED.
     */
    public void setPlaybackSpeed(@NonNull PlaybackSpeed playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        if (canSetPlaybackParams()) {
            applyPlaybackSpeed();
        }
    }

    public PlaybackSpeed getPlaybackSpeed() {
        return playbackSpeed;
    }

    private void applyPlaybackSpeed() {
        if (Build.VERSION.SDK_INT >= 23) {
            // allowDefaults fills every field but speed with defaults; below API 23 this is a
            // no-op, so the stored speed never reaches the player.
            final PlaybackParams params = new PlaybackParams().allowDefaults();
            params.setSpeed(playbackSpeed.getRawValue());
            mediaPlayer.setPlaybackParams(params);
        }
    }

    @Deprecated
    public void setPlaybackParams(@NonNull PlaybackParams params) {
        if (Build.VERSION.SDK_INT >= 23) {
            mediaPlayer.setPlaybackParams(params);
        } else {
            Timber.w("Cannot setPlaybackParam:SDK NOT SUPPORT!");
        }
    }

    private boolean canPrepare() {
        switch (getState()) {
            case STOPPED:
            case INITIALIZED:
                return true;
            default:
                return false;
        }
    }

    private boolean canSeek() {
        switch (getState()) {
            case STARTED:
            case PAUSED:
            case PREPARED:
            case PLAYBACK_COMPLETED:
                return true;
            default:
                return false;
        }
    }

    // Schedules a single sample; onSamplePosition schedules the next one
    private synchronized void startPositionSampling() {
        // Cancels any pending timer first so only one sampling chain runs; Observable.timer fires
        // on RxJava's computation scheduler.
        stopPositionSampling();
        samplingSubscription = Observable.timer(DEFAULT_SAMPLING_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(this::onSamplePosition, RxUtils.silentError());
    }

    private synchronized void stopPositionSampling() {
        // Synchronized with onSamplePosition, so a sample that fires during stopping sees null and
        // is dropped.
        if (samplingSubscription != null) {
            samplingSubscription.unsubscribe();
            samplingSubscription = null;
        }
    }

    private synchronized void onSamplePosition(Long tick) {
        // A timer that fired just as sampling stopped finds null here and does nothing, and so
        // does not restart the chain.
        if (samplingSubscription == null) {
            return;
        }
        final int currentPosition = mediaPlayer.getCurrentPosition();

        // Forward progress clears seeking; e.g. previous 1000 and current 1033 end it, while a
        // backward jump to 500 does not.
        if (currentPosition > previousPosition) {
            setSeeking(false);
        }

        positionSubject.onNext(currentPosition);
        previousPosition = currentPosition;

        // Reschedules one timer at a time, so samples come every 33 ms plus the time this method
        // takes.
        startPositionSampling();
    }

    @Override
    @NonNull
    public String toString() {
        return name;
    }

    /**
     * Mirrors the player lifecycle; each constant's label is used in logs and error messages.
     */
    public enum State {
        IDLE("IDLE"),
        INITIALIZED("INITIALIZED"),
        PREPARING("PREPARING"),
        PREPARED("PREPARED"),
        STARTED("STARTED"),
        STOPPED("STOPPED"),
        PAUSED("PAUSED"),
        PLAYBACK_COMPLETED("COMPLETED"),
        END("END"),
        ERROR("ERROR");

        /**
         * Display label; it differs from Enum.name() only for PLAYBACK_COMPLETED, whose label is
         * "COMPLETED".
         */
        public final String name;

        State(String name) {
            this.name = name;
        }

        public boolean isStarted() {
            return this == STARTED;
        }

        public boolean isPaused() {
            return this == PAUSED;
        }

        public boolean isCompleted() {
            return this == PLAYBACK_COMPLETED;
        }

        public boolean isStopped() {
            return this == STOPPED;
        }
    }

    private class MediaPlayerListener implements
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnInfoListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // A looping player keeps its state, so only the non-looping case records completion,
            // and only once.
            if (mp.isLooping()) {
                Timber.e("明明就Looping, 却Callback了onComplete....");
            } else {
                final State currentState = getState();
                if (currentState != State.PLAYBACK_COMPLETED) {
                    changeState(State.PLAYBACK_COMPLETED);
                }
            }
        }

        @Override
        @SuppressLint("BinaryOperationInTimber")
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Timber.e(name + ".onError! What:%d Extra:%d", what, extra);
            // ERROR stops sampling; returning false means unhandled, so Android then calls
            // onCompletion, which moves a non-looping player on to PLAYBACK_COMPLETED.
            changeState(State.ERROR);
            return false;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Percent is how much of the stream has buffered, 0 to 100.
            bufferPercentSubject.onNext(percent);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Timber.v("onSeekComplete:" + name);
            // Ends a pending waited seek as soon as the player reports it finished, which restores
            // the volume.
            if (seekingSubject.getValue()) {
                seekingSubject.onNext(false);
            }
        }

        @Override
        @SuppressLint("BinaryOperationInTimber")
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Timber.v(name + ".onInfo, What:" + String.valueOf(what) + " Extra:" + String.valueOf(extra));
            // Returning false marks the info as not handled.
            return false;
        }
    }
}
