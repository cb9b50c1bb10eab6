/*
 * Presents one score and its demo recording, keeping the media player, slide and subtitle
 * controllers and any attached score views in step. The constructor wires the player's position
 * stream into synchronize, which seeks both controllers, and folds playback completion back into a
 * presenter-level MediaState held in a BehaviorSubject. takeView binds a view to those streams
 * with its own subscription set, and dropView releases it. The demo commands map the player's
 * current state to the chain of setDataSource, prepare, start and seek calls it needs, and record
 * the resulting MediaState only when the returned observable emits. dispose ends everything and
 * releases the player.
 */
package com.lanmeto.music2gather.controller;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmeto.music2gather.data.api.model.ScoreDetail;
import com.lanmeto.music2gather.data.api.model.Slide;
import com.lanmeto.music2gather.data.event.HideB1Header;
import com.lanmeto.music2gather.options.B1Mode;
import com.lanmeto.music2gather.options.MediaState;
import com.lanmeto.music2gather.options.PresenterType;
import com.lanmeto.music2gather.options.SubtitleLineMode;
import com.lanmeto.music2gather.rx.RxBus;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.view.ScoreView;

import hugo.weaving.DebugLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class ScorePresenter implements Presenter {

    /**
     * Receivers of the player position in milliseconds; here they are the slide and subtitle
     * controllers, so both follow the audio.
     */
    private final Set<Seekable> seekables = new HashSet<>();

    private final RxMediaPlayer demoPlayer = new RxMediaPlayer();

    /**
     * Presenter-level playback state, starting at STOPPED. As a BehaviorSubject it replays the
     * current value, so each new subscriber in takeView gets the state at once.
     */
    private final BehaviorSubject<MediaState> stateSubject = BehaviorSubject.create(MediaState.STOPPED);

    private final SlideController slideController;
    private SubtitleController subtitleController;

    /**
     * Holds whatever setMode last stored; it stays null until setMode is first called.
     */
    private B1Mode mode;

    /**
     * One subscription set per attached view, so dropView can end that view's bindings without
     * touching the others.
     */
    @NonNull
    private final Map<ScoreView, CompositeSubscription> viewCompositeSubscriptionMap = new HashMap<>();

    @NonNull
    private final String token;

    @NonNull
    private final ScoreDetail score;

    /**
     * Lives for the presenter's lifetime; dispose sets it to null, so a second dispose does not
     * unsubscribe again.
     */
    @Nullable
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    public ScorePresenter(@NonNull RxBus bus, @NonNull String token, @NonNull ScoreDetail score) {
        this.slideController = new SlideController();
        this.subtitleController = new SubtitleController();
        this.token = token;
        this.score = score;

        subtitleController.setSubtitles(score.getLyrics());

        seekables.add(slideController);
        seekables.add(subtitleController);

        slideController.setSlides(score.getSheets());

        if (compositeSubscription != null) {
            // Each position the player reports drives synchronize, which moves slides and
            // subtitles to that time.
            final Subscription positionSub =
                    demoPlayer.positionChanges().subscribe(this::synchronize, RxUtils.silentError());
            compositeSubscription.add(positionSub);
            // Playback reaching its end is reported as STOPPED at presenter level, although the
            // player itself stays in PLAYBACK_COMPLETED; startDemo handles that player state with
            // a plain start.
            final Subscription stateSub =
                    demoPlayer.stateChanges().filter(state -> RxMediaPlayer.State.PLAYBACK_COMPLETED == state)
                            .map(state -> MediaState.STOPPED)
                            .subscribe(this::changeState, RxUtils.silentError());
            compositeSubscription.add(stateSub);
            // Posts the header-hide event each time the state becomes STARTED. changeState drops
            // repeated values, so this happens once per transition and not on every start call.
            final Subscription headerSub =
                    stateChanges().filter(state -> state == MediaState.STARTED)
                            .map(state -> HideB1Header.EVENT)
                            .subscribe(bus::post, RxUtils.silentError());
            compositeSubscription.add(headerSub);
        }
    }

    public boolean isContentLocked() {
        return !score.isPrivileged();
    }

    @DebugLog
    void dispose() {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
            compositeSubscription = null;
        }
        // Stop is attempted first when the player allows it, and release runs after the stop
        // emits; otherwise the player is released directly.
        if (demoPlayer.canStop()) {
            demoPlayer.stop().subscribe(RxMediaPlayer::release, RxUtils.silentError());
        } else {
            demoPlayer.release();
        }
    }

    /**
     * Pushes the full current snapshot into the view before binding, so the view is correct even
     * before any stream emits.
     */
    public void takeView(@NonNull ScoreView view) {
        view.setCover(score.getCover());
        view.setSlides(score.getSheets());
        view.setSubtitles(score.getLyrics());
        view.setIntroduction(score.getDescription());
        view.setDuration(getDuration());
        view.setPosition(demoPlayer.getPosition());
        view.setState(getState());
        view.setSubtitleMode(subtitleController.getLineMode());
        view.setGenre(score.getGenre());
        view.setAccompanimentAvailable(!TextUtils.isEmpty(score.getAccompanimentLink()));

        final CompositeSubscription viewSubscriptions = new CompositeSubscription();

        // Slides are locked only while the demo plays and the score has lyrics; with no lyrics,
        // playback never locks them.
        final Observable<Boolean> slideLockSub = stateChanges()
                        .map(mediaState -> mediaState == MediaState.STARTED && !score.getLyrics().isEmpty()).observeOn(
                        AndroidSchedulers.mainThread());
        viewSubscriptions.add(slideLockSub.subscribe(view::setSlideLocked, RxUtils.silentError()));

        // On entering STARTED, and on subscription if already playing, the view jumps to the slide
        // the controller currently holds.
        final Observable<Integer> slideIndexSub = stateChanges()
                .filter(state -> MediaState.STARTED == state)
                .map(state -> slideController.currentSlideIndex());
        viewSubscriptions
                .add(slideIndexSub.subscribe(view::setSlideIndex, RxUtils.silentError()));

        final Observable<MediaState> uiDemoSub = stateChanges().observeOn(AndroidSchedulers.mainThread());
        viewSubscriptions.add(uiDemoSub.subscribe(view::setState, RxUtils.silentError()));
        final Observable<Integer> slideSub = slideController.slideIndexChanges().observeOn(AndroidSchedulers.mainThread());
        viewSubscriptions.add(slideSub.subscribe(view::setSlideIndex, RxUtils.silentError()));
        final Observable<SubtitleLineMode> lineModeSub = subtitleController
                .lineModeChanges().observeOn(AndroidSchedulers.mainThread());
        viewSubscriptions
                .add(lineModeSub.subscribe(view::setSubtitleMode, RxUtils.silentError()));
        final Observable<Integer> positionSub =
                demoPlayer.positionChanges().observeOn(AndroidSchedulers.mainThread());
        viewSubscriptions.add(positionSub.subscribe(view::setPosition, RxUtils.silentError()));
        viewSubscriptions.add(subtitleController.getChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subtitleChange -> view.setSubtitle(subtitleChange.index,
                        subtitleChange.subtitle), RxUtils.silentError()));

        // The control bar is hidden unless the first demo has a non-empty link; a score with no
        // demos, or whose first demo link is empty, keeps it hidden.
        view.setMediaControlBarVisibility(false);

        if (score.getDemos().size() > 0 && !TextUtils.isEmpty(score.getDemos().get(0).getLink())) {
            view.setMediaControlBarVisibility(true);
        }

        viewCompositeSubscriptionMap.put(view, viewSubscriptions);
        view.reset();

        view.setPracticeSummary(score.getPracticeSummary());
        view.setCharity(score.isCharity());
    }

    /**
     * A view that was never taken, or was already dropped, is ignored.
     */
    public void dropView(@NonNull ScoreView view) {
        if (viewCompositeSubscriptionMap.containsKey(view)) {
            viewCompositeSubscriptionMap.get(view).unsubscribe();
            viewCompositeSubscriptionMap.remove(view);
        }
    }

    public boolean isPracticeEnabled() {
        return score.isPracticeEnabled();
    }

    /**
     * Flips between the two line modes; any mode other than MULTI_LINE becomes MULTI_LINE.
     */
    public void toggleSubtitleMode() {
        if (subtitleController.getLineMode() == SubtitleLineMode.MULTI_LINE) {
            subtitleController.setLineMode(SubtitleLineMode.SINGLE_LINE);
        } else {
            subtitleController.setLineMode(SubtitleLineMode.MULTI_LINE);
        }
    }

    /* demo */
    @NonNull
    public Observable<MediaState> toggleDemoPlay() {
        // STARTED pauses; PAUSED or STOPPED starts, including the first start from a fresh player.
        final MediaState state = getState();
        if (MediaState.STARTED == state) {
            return pauseDemo();
        } else {
            return startDemo();
        }
    }

    /* score */

    public void setMode(@NonNull B1Mode mode) {
        this.mode = mode;
    }

    @NonNull
    public B1Mode getMode() {
        return mode;
    }

    @NonNull
    public ScoreDetail getScore() {
        return score;
    }

    /**
     * Duration comes from the first demo only, and is 0 when the score has no demos.
     */
    private int getDuration() {
        if (score.getDemos().isEmpty()) {
            return 0;
        } else {
            return score.getDemos().get(0).getLength();
        }
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @Nullable
    public Slide getSlide(int slideIndex) {
        return slideController.getSlide(slideIndex);
    }

    /* media states */

    @NonNull
    public MediaState getState() {
        return stateSubject.getValue();
    }

    @NonNull
    private Observable<MediaState> stateChanges() {
        return stateSubject.asObservable();
    }

    @NonNull
    public Observable<Boolean> getStreamPreparingObs() {
        // Emits true when the player enters PREPARING and false on any other player state,
        // interleaved with the player's own seeking flags, so the latest value reflects whichever
        // source changed last.
        return Observable.merge(demoPlayer.stateChanges()
                .map(state -> RxMediaPlayer.State.PREPARING == state), demoPlayer.seekingChanges());
    }

    @NonNull
    public Observable<MediaState> startDemo() {
        // Already playing: nothing is sent to the player, and the caller just gets the current
        // state back.
        if (getState() == MediaState.STARTED) {
            return Observable.just(getState());
        }

        Observable<RxMediaPlayer> obsStart = null;
        final RxMediaPlayer.State state = demoPlayer.getState();
        // The chain depends on the player state. IDLE needs a data source from the first demo,
        // then prepare and start. STOPPED needs prepare and start. PREPARED, PAUSED, STARTED and
        // PLAYBACK_COMPLETED can start directly. Any other state gives an error observable.
        if (RxMediaPlayer.State.IDLE == state) {
            obsStart = demoPlayer.setDataSource(score.getDemos().get(0).getLink())
                    .flatMap(RxMediaPlayer::prepare).flatMap(RxMediaPlayer::start);
        } else if (RxMediaPlayer.State.STOPPED == state) {
            obsStart = demoPlayer.prepare().flatMap(RxMediaPlayer::start);
        } else if (RxMediaPlayer.State.PREPARED == state || RxMediaPlayer.State.PAUSED == state ||
                RxMediaPlayer.State.STARTED == state ||
                RxMediaPlayer.State.PLAYBACK_COMPLETED == state) {
            obsStart = demoPlayer.start();
        }

        if (obsStart != null) {
            // The presenter state changes only when the player chain emits, so nothing happens
            // until the caller subscribes.
            return obsStart.<MediaState>map(rxMediaPlayer -> MediaState.STARTED).doOnNext(this::changeState);
        } else {
            return Observable.error(new IllegalStateException("daklhdkjah"));
        }
    }

    @SuppressLint("BinaryOperationInTimber")
    private void changeState(@NonNull MediaState newState) {
        // Equal values are dropped, so subscribers of stateSubject see only real transitions.
        if (getState() != newState) {
            Timber.v("changeState:" + newState.name());
            stateSubject.onNext(newState);
        }
    }

    @NonNull
    public Observable<Void> pauseAll() {
        // Same as pauseDemo, with the emitted state replaced by null for callers that only need
        // completion.
        return pauseDemo().map(rxMediaPlayer -> null);
    }

    @NonNull
    public Observable<MediaState> pauseDemo() {
        MediaState mediaState = getState();
        // The player is paused only from STARTED; when already PAUSED or STOPPED, the current
        // state is returned without a player call.
        if (mediaState != MediaState.PAUSED && mediaState != MediaState.STOPPED) {
            return demoPlayer.pause().map(rxMediaPlayer -> MediaState.PAUSED)
                    .doOnNext(this::changeState);
        } else {
            return Observable.just(getState());
        }
    }

    @NonNull
    public Observable<MediaState> stopDemo() {
        // Already STOPPED returns at once without calling the player.
        if (getState() == MediaState.STOPPED) {
            return Observable.just(MediaState.STOPPED);
        }

        return demoPlayer.stop().map(rxMediaPlayer -> MediaState.STOPPED)
                .doOnNext(this::changeState);
    }

    @NonNull
    public Observable<MediaState> seekDemoPositionByUser(final long position) {
        // From IDLE or STOPPED the player is first prepared and started, then seeks. From
        // PREPARED, PAUSED, STARTED or PLAYBACK_COMPLETED it seeks first and then starts. A seek
        // therefore always ends with the state STARTED, for example seeking to 30000 while paused
        // resumes playback at 30 seconds.
        Observable<RxMediaPlayer> obsStart = null;
        RxMediaPlayer.State state = demoPlayer.getState();
        if (RxMediaPlayer.State.IDLE == state) {
            obsStart = demoPlayer.setDataSource(score.getDemos().get(0).getLink())
                    .flatMap(RxMediaPlayer::prepare)
                    .flatMap(RxMediaPlayer::start)
                    .flatMap(rxMediaPlayer -> rxMediaPlayer.seekTo(position));
        } else if (RxMediaPlayer.State.STOPPED == state) {
            obsStart = demoPlayer.prepare().flatMap(RxMediaPlayer::start)
                    .flatMap(rxMediaPlayer -> rxMediaPlayer.seekTo(position));
        } else if (RxMediaPlayer.State.PREPARED == state || RxMediaPlayer.State.PAUSED == state ||
                RxMediaPlayer.State.STARTED == state ||
                RxMediaPlayer.State.PLAYBACK_COMPLETED == state) {
            obsStart = demoPlayer.seekTo(position).flatMap(RxMediaPlayer::start);
        }

        if (obsStart != null) {
            return obsStart.<MediaState>map(rxMediaPlayer -> MediaState.STARTED).doOnNext(this::changeState);
        } else {
            return Observable.error(new IllegalStateException("Can't seekDemoPositionByUser!"));
        }
    }

    /**
     * Every seekable receives the same millisecond value on each player position change.
     */
    private void synchronize(int timeMillis) {
        for (Seekable seekable : seekables) {
            seekable.seekTo(timeMillis);
        }
    }

    @Override
    @NonNull
    public PresenterType getType() {
        return PresenterType.SCORE;
    }

}
