/*
 * Drives a course screen: it owns an intro player and a demo (listen) player, turns their state
 * changes into BehaviorSubjects, and pushes course data and those states to every attached
 * CourseView. Demo playback position is fed to the subtitle and slide controllers so both follow
 * the listen track. Each view gets its own CompositeSubscription when attached with takeView and
 * loses it in dropView, while dispose releases the players and the subscriptions made in the
 * constructor. Practice and accompaniment work goes to a PracticePresenter built in the
 * constructor, and the lock, mode and media states are kept in subjects that late subscribers read
 * at once.
 */
package com.lanmeto.music2gather.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmeto.music2gather.data.api.model.CourseDetail;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.data.api.model.Lesson;
import com.lanmeto.music2gather.data.api.model.Multimedia;
import com.lanmeto.music2gather.data.api.model.ScoreDetail;
import com.lanmeto.music2gather.data.api.model.Slide;
import com.lanmeto.music2gather.data.event.EditMemo;
import com.lanmeto.music2gather.data.event.HideB1Header;
import com.lanmeto.music2gather.data.event.ProductPropertyCount;
import com.lanmeto.music2gather.helper.RxMediaPlayerHelper;
import com.lanmeto.music2gather.options.B1Mode;
import com.lanmeto.music2gather.options.DeviceOrientation;
import com.lanmeto.music2gather.options.IntroType;
import com.lanmeto.music2gather.options.MediaState;
import com.lanmeto.music2gather.options.MediaType;
import com.lanmeto.music2gather.options.PracticeState;
import com.lanmeto.music2gather.options.PresenterType;
import com.lanmeto.music2gather.options.ProductType;
import com.lanmeto.music2gather.options.SubtitleLineMode;
import com.lanmeto.music2gather.rx.RxBus;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.view.CourseView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("WeakerAccess")
public class CoursePresenter implements Presenter {

    public final int scoreId;

    public final int courseId;

    @NonNull
    private final CourseDetail course;

    @NonNull
    private final RxMediaPlayer introPlayer = new RxMediaPlayer();

    @NonNull
    private final RxMediaPlayer demoPlayer = new RxMediaPlayer();

    /**
     * Maps each attached view to the subscriptions setView made for it. Its key set is the list of
     * views that updateVideoRenderTarget walks, and a view is only set up once because takeView
     * checks for its key first.
     */
    @NonNull
    private final Map<CourseView, CompositeSubscription> viewSubscriptionMap = new HashMap<>();

    /**
     * Both media state subjects start at STOPPED and change only through changeIntroState and
     * changeListenState, which skip repeated values, so a new subscriber first gets the latest
     * state and then only real transitions.
     */
    @NonNull
    private final BehaviorSubject<MediaState> introStateSubject = BehaviorSubject.create(MediaState.STOPPED);

    @NonNull
    private final BehaviorSubject<MediaState> listenStateSubject = BehaviorSubject.create(MediaState.STOPPED);

    /**
     * Starts locked (true) and is replaced in the constructor by the negation of the course's
     * privileged flag.
     */
    @NonNull
    private final BehaviorSubject<Boolean> lockSubject = BehaviorSubject.create(true);

    @NonNull
    private final BehaviorSubject<B1Mode> modeSubject = BehaviorSubject.create(B1Mode.INTRODUCTION);

    @NonNull
    private final SubtitleController subtitleController = new SubtitleController();

    @NonNull
    private final SlideController slideController = new SlideController();

    @NonNull
    private final PracticePresenter practicePresenter;

    /**
     * Holds the subtitle and slide controllers; synchronize moves every member to the demo
     * player's current position.
     */
    private final Set<Seekable> seekables = new HashSet<>();

    /**
     * Compared with each view's supportOrientation to decide which views get the intro player to
     * render on.
     */
    @NonNull
    private DeviceOrientation deviceOrientation = DeviceOrientation.PORTRAIT;
    private final boolean offline;

    @NonNull
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    CoursePresenter(@NonNull final RxBus bus,
                    final int scoreId,
                    @NonNull final CourseDetail course,
                    boolean offline) {
        this.scoreId = scoreId;
        this.course = course;
        this.courseId = course.getId();
        this.offline = offline;

        AccompanimentPresenter.shared().bind(course);
        // The callback writes any updated practice summary back into the course, so views attached
        // later with takeView receive the newer summary.
        practicePresenter = new PracticePresenter(ProductType.COURSE, course,
                                                  this::onPracticeSummaryUpdated);
        
        subtitleController.setSubtitles(course.getSubtitles());
        slideController.setSlides(course.getSheets());
        
        seekables.add(subtitleController);
        seekables.add(slideController);

        // Intro and demo player states are mapped to MediaState and pass through the dedup
        // setters; errors are swallowed by silentError, so a failing player stream just stops
        // updating the subject.
        subscriptions.add(introPlayer.stateChanges()
                                  .map(MediaState.Companion::from)
                                  .subscribe(this::changeIntroState, RxUtils.silentError()));

        subscriptions.add(demoPlayer.stateChanges()
                                  .map(MediaState.Companion::from)
                                  .subscribe(this::changeListenState, RxUtils.silentError()));

        // Only demo positions drive subtitles and slides; intro positions are sent to views in
        // setView but never to the seekables.
        subscriptions.add(demoPlayer.positionChanges()
                                  .subscribe(this::synchronize, RxUtils.silentError()));

        // Whenever either listen or intro playback reaches STARTED, a HideB1Header event is posted
        // on the injected bus.
        subscriptions.add(listenStateChanges()
                                  .filter(state -> state == MediaState.STARTED)
                                  .map(state -> HideB1Header.EVENT)
                                  .subscribe(bus::post, RxUtils.silentError()));

        subscriptions.add(introductionStateChanges()
                                  .filter(state -> state == MediaState.STARTED)
                                  .map(state -> HideB1Header.EVENT)
                                  .subscribe(bus::post, RxUtils.silentError()));

        // Practice uses the same demo lead link that toggleListen plays.
        practicePresenter.setDataSource(course.getDemoLeadLink());

        // An EditMemo event pauses intro, listen and practice; flatMap is what subscribes to
        // pauseAll, and its result is discarded.
        subscriptions.add(bus.subscribe(EditMemo.class)
                                  .flatMap(editMemo -> pauseAll())
                                  .subscribe(v -> {}, RxUtils.silentError()));

        // A privileged course emits false here and unlocks content; otherwise the initial locked
        // value is emitted again.
        lockSubject.onNext(!course.isPrivileged());

        // The view-count event goes through the static rxbus2 bus, not the bus passed into this
        // constructor.
        com.michaelflisar.rxbus2.RxBus.get()
                .send(ProductPropertyCount.createCourseViewCount(courseId, course.getViews()));
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Stops and releases the intro and demo players and releases only the constructor's
     * subscriptions. Per-view ones are released in dropView.
     */
    void dispose() {
        // Players are stopped and released before the constructor subscriptions are cut; per-view
        // subscriptions stay until dropView is called for each view.
        tryStopAndReleasePlayer(introPlayer);
        tryStopAndReleasePlayer(demoPlayer);
        subscriptions.unsubscribe();
    }

    /**
     * When the player can stop, release runs only after stop emits, so it may happen later;
     * otherwise release is immediate.
     */
    private void tryStopAndReleasePlayer(@NonNull RxMediaPlayer player) {
        if (player.canStop()) {
            player.stop().subscribe(RxMediaPlayer::release, RxUtils.silentError());
        } else {
            player.release();
        }
    }

    @Nullable
    public Slide getSlide(int index) {
        return slideController.getSlide(index);
    }

    public boolean isContentLocked() {
        return lockSubject.getValue();
    }

    /**
     * Only indexes past the end are rejected: with 3 lessons, index 3 returns false and index 2
     * returns lesson 2's free-trial flag.
     */
    public boolean canLessonFreeTrial(int index) {
        final List<Lesson> lessons = course.getLessons();
        if (index > lessons.size() - 1) {
            return false;
        }

        return lessons.get(index).isFreeTrial();
    }

    @NonNull
    public Observable<B1Mode> modeChanges() {
        return modeSubject.asObservable();
    }

    /**
     * Setting the current mode again emits nothing, so mode subscribers only see changes.
     */
    public void setMode(@NonNull B1Mode mode) {
        if (mode != getMode()) {
            modeSubject.onNext(mode);
        }
    }

    /**
     * Any mode other than MULTI_LINE, including single line, switches to MULTI_LINE.
     */
    public void toggleSubtitleMode() {
        SubtitleLineMode lineMode = subtitleController.getLineMode();
        
        if (SubtitleLineMode.MULTI_LINE == lineMode) {
            subtitleController.setLineMode(SubtitleLineMode.SINGLE_LINE);
        } else {
            subtitleController.setLineMode(SubtitleLineMode.MULTI_LINE);
        }
    }

    public PracticePresenter getPracticePresenter() {
        return practicePresenter;
    }

    public void toggleAccompaniment() {
        practicePresenter.toggleAccompaniment();
    }

    @NonNull
    public Observable<PracticeState> togglePractice(@NonNull Context context, int startTime) {
        return practicePresenter.togglePractice(context, startTime);
    }

    public boolean isSheet() {
        return course.isSheet();
    }

    @NonNull
    public Observable<Void> pauseAll() {
        // Runs the three stop/pause observables together and emits a single null once each has
        // emitted; if any of them errors, the zipped observable errors.
        return Observable.zip(pauseIntro(),
                              pauseListen(),
                              stopPractice(), (a, b, c) -> null);
    }

    @NonNull
    public Observable<PracticeState> stopPractice() {
        return practicePresenter.stopPractice();
    }

    @NonNull
    public B1Mode getMode() {
        return modeSubject.getValue();
    }

    /**
     * The practice presenter receives the view on every call, but subscriptions, render target and
     * summary are set up only the first time this view is attached.
     */
    public void takeView(@NonNull CourseView view) {
        practicePresenter.takeView(view);

        if (!viewSubscriptionMap.containsKey(view)) {
            CompositeSubscription sub = setView(view);

            viewSubscriptionMap.put(view, sub);

            // Runs after the view is in the map, so the new view is included in the orientation
            // check.
            updateVideoRenderTarget();
            view.setPracticeSummary(course.getPracticeSummary());
            view.setRecommendations(course.getRecommendations());
        }
    }

    /**
     * Unsubscribes the view's streams so nothing is pushed to it after it is dropped; dropping an
     * unknown view only informs the practice presenter.
     */
    public void dropView(@NonNull CourseView view) {
        practicePresenter.dropView(view);

        if (viewSubscriptionMap.containsKey(view)) {
            viewSubscriptionMap.get(view).unsubscribe();
            viewSubscriptionMap.remove(view);
        }
    }

    /**
     * A VIDEO intro gives VIDEO, an AUDIO intro gives COVER_AND_AUDIO, and a missing intro or any
     * other media type gives COVER_ONLY.
     */
    @NonNull
    public IntroType getIntroType() {
        final Multimedia intro = course.getIntroduction();

        if (intro != null) {
            final MediaType type = intro.getType();

            if (MediaType.VIDEO == type) {
                return IntroType.VIDEO;
            }

            if (MediaType.AUDIO == type) {
                return IntroType.COVER_AND_AUDIO;
            }
        }

        return IntroType.COVER_ONLY;
    }

    @NonNull
    private Observable<MediaState> introductionStateChanges() {
        return introStateSubject.asObservable();
    }

    @NonNull
    private Observable<MediaState> listenStateChanges() {
        return listenStateSubject.asObservable();
    }

    public boolean isPracticeEnabled() {
        return course.isPracticeEnabled();
    }

    @NonNull
    private MediaState getIntroState() {
        return introStateSubject.getValue();
    }

    @NonNull
    public MediaState getListenState() {
        return listenStateSubject.getValue();
    }

    /**
     * Ignores a state equal to the current one, keeping the subject free of repeats.
     */
    private void changeIntroState(@NonNull MediaState state) {
        if (getIntroState() != state) {
            introStateSubject.onNext(state);
        }
    }

    private void changeListenState(@NonNull MediaState state) {
        if (getListenState() != state) {
            listenStateSubject.onNext(state);
        }
    }

    /**
     * Pauses only when the intro is STARTED, then sets PAUSED right away instead of waiting for
     * the player's state stream; in any other state it emits the current state and leaves the
     * player alone.
     */
    @NonNull
    public Observable<MediaState> pauseIntro() {
        final MediaState state = getIntroState();

        if (MediaState.STARTED == state) {
            return introPlayer.pause().map(rxMediaPlayer -> MediaState.PAUSED)
                           .doOnNext(this::changeIntroState);
        }

        return Observable.just(state);
    }

    @NonNull
    public Observable<MediaState> pauseListen() {
        final MediaState state = getListenState();

        if (MediaState.STARTED == state) {
            return demoPlayer.pause().map(rxMediaPlayer -> MediaState.PAUSED)
                           .doOnNext(this::changeListenState);
        }

        return Observable.just(state);
    }

    /**
     * With no intro, nothing plays and the current intro state is emitted.
     */
    @NonNull
    public Observable<MediaState> toggleIntroduction() {
        final Multimedia intro = course.getIntroduction();

        if (intro != null) {
            return togglePlay(introPlayer, intro.getLink());
        }

        return Observable.just(getIntroState());
    }

    @NonNull
    public Observable<MediaState> toggleListen() {
        final String demoLeadLink = course.getDemoLeadLink();

        // A null or empty demo link leaves the player untouched and emits the current listen
        // state.
        if (TextUtils.isEmpty(demoLeadLink)) {
            return Observable.just(getListenState());
        }

        return togglePlay(demoPlayer, demoLeadLink);
    }

    /**
     * Returns null for a null view; otherwise fills the view with the course data and returns the
     * subscriptions that keep it updated, all delivered on the main thread.
     */
    @Nullable
    private CompositeSubscription setView(@Nullable CourseView view) {
        CompositeSubscription sub = null;

        if (view != null) {
            sub = new CompositeSubscription();

            view.setTitle(course.getTitle());
            view.setSubtitle(course.getSubtitle());
            view.setSubtitles(course.getSubtitles());
            view.setDescription(course.getDescription());
            view.setCover(course.getCover());
            view.setSheets(course.getSheets());
            // Every new view starts with the intro player; takeView then calls
            // updateVideoRenderTarget, which may set it back to null for the wrong orientation.
            view.setPlayer(introPlayer);

            final Multimedia intro = course.getIntroduction();

            // For an intro that is neither video nor audio, no intro type is set here, although
            // its duration still is.
            if (intro != null) {
                MediaType type = intro.getType();

                if (MediaType.VIDEO == type) {
                    view.setIntroType(IntroType.VIDEO);
                } else if (MediaType.AUDIO == type) {
                    view.setIntroType(IntroType.COVER_AND_AUDIO);
                }

                view.setIntroDuration(intro.getLength());
            } else {
                view.setIntroType(IntroType.COVER_ONLY);
            }

            final ScoreDetail.Demo demoLead = course.getDemoLead();

            // The listen control bar is shown only when the course has a demo lead, and only then
            // is a duration set.
            view.setListenControlBarVisibility(demoLead != null);

            if (demoLead != null) {
                view.setListenDuration(demoLead.getLength());
            }

            sub.add(introPlayer.positionChanges()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(view::setIntroPosition, RxUtils.silentError()));

            sub.add(introductionStateChanges()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(view::setIntroState, RxUtils.silentError()));

            sub.add(demoPlayer.positionChanges()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(view::setListenPosition, RxUtils.silentError()));

            sub.add(listenStateChanges()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(view::setListenState, RxUtils.silentError()));

            // Each time listening starts, the controller's current slide index is sent again so
            // the view jumps to the slide that matches playback.
            sub.add(listenStateChanges()
                            .filter(state -> MediaState.STARTED == state)
                            .map(state -> slideController.currentSlideIndex())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(view::setSlideIndex, RxUtils.silentError()));

            sub.add(subtitleController.getChanges()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(change -> view.setSubtitle(change.index, change.subtitle),
                                       RxUtils.silentError()));

            sub.add(subtitleController.lineModeChanges()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(view::setSubtitleMode, RxUtils.silentError()));

            // Slides are locked only while listening is STARTED and the course has subtitles:
            // STARTED with zero subtitles gives false, as does PAUSED with subtitles.
            sub.add(listenStateChanges()
                            .map(state -> state == MediaState.STARTED && !course.getSubtitles()
                                    .isEmpty())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(view::setSlideLocked, RxUtils.silentError()));

            sub.add(slideController.slideIndexChanges()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(view::setSlideIndex, RxUtils.silentError()));

            sub.add(lockSubject.asObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(view::setContentLocked, RxUtils.silentError()));

            view.reset();
            
            view.setCharity(course.isCharity());

            view.setGenreAndMotivation(course.getLevels(), course.getGenre(), course.getMotivation());
        }

        return sub;
    }

    /**
     * retry() resubscribes after each error and runs the helper again, so errors never reach the
     * caller; a toggle that keeps failing keeps retrying.
     */
    @NonNull
    private Observable<MediaState> togglePlay(@NonNull RxMediaPlayer player, @NonNull String link) {
        return RxMediaPlayerHelper.togglePausePlay(player, link)
                       .map(RxMediaPlayer::getState)
                       .map(MediaState.Companion::from)
                       .retry();
    }

    /**
     * Stopping already-stopped listen playback emits STOPPED without calling the player; otherwise
     * the subject is updated through the demo player's state stream, not here.
     */
    @NonNull
    public Observable<MediaState> stopListen() {
        final MediaState state = getListenState();

        if (MediaState.STOPPED == state) {
            return Observable.just(state);
        }

        return demoPlayer.stop()
                       .map(RxMediaPlayer::getState)
                       .map(MediaState::from);
    }

    @NonNull
    public Observable<MediaState> stopIntroduction() {
        final MediaState state = getIntroState();

        if (MediaState.STOPPED == state) {
            return Observable.just(state);
        }

        return introPlayer.stop()
                       .map(RxMediaPlayer::getState)
                       .map(MediaState::from);
    }

    /**
     * Seeks on the course's listen link, not the demo lead link; with no listen data it returns
     * the ongoing listen-state stream instead of a single value.
     */
    @NonNull
    public Observable<MediaState> seekListenByUser(final int seekPosition) {
        final ScoreDetail.Demo listen = course.getListen();

        if (listen != null) {
            return seek(demoPlayer, listen.getLink(), seekPosition).map(MediaState.Companion::from);
        }

        return listenStateChanges();
    }

    /**
     * With no intro it returns the ongoing intro-state stream, which emits the current state at
     * once and keeps emitting later changes.
     */
    @NonNull
    public Observable<MediaState> seekIntroductionByUser(final int seekPosition) {
        final Multimedia intro = course.getIntroduction();

        if (intro != null) {
            return seek(introPlayer, intro.getLink(), seekPosition).map(MediaState.Companion::from);
        }

        return introductionStateChanges();
    }

    /**
     * Like togglePlay, retry() resubscribes after any error, so a failing seek is attempted again
     * rather than reported.
     */
    @NonNull
    private Observable<RxMediaPlayer.State> seek(@NonNull RxMediaPlayer player,
                                                 @NonNull String link,
                                                 int seekPosition) {
        return RxMediaPlayerHelper.seekPlay(player, link, seekPosition)
                       .map(RxMediaPlayer::getState)
                       .retry();
    }

    /**
     * Called for every demo position, e.g. position 42000 moves both the subtitle and slide
     * controllers to 42000.
     */
    private void synchronize(int position) {
        for (Seekable seekable : seekables) {
            seekable.seekTo(position);
        }
    }

    /**
     * HashMap.keySet is backed by the map, so views added or removed later show up in this set.
     */
    @NonNull
    private Set<CourseView> allViews() {
        return viewSubscriptionMap.keySet();
    }

    @NonNull
    @Override
    public PresenterType getType() {
        return PresenterType.COURSE;
    }

    /**
     * Storing the orientation first means the following render target update compares views
     * against the new value.
     */
    void setDeviceOrientation(@NonNull DeviceOrientation orientation) {
        deviceOrientation = orientation;
        updateVideoRenderTarget();
    }

    /**
     * With the device in PORTRAIT, a view whose supportOrientation is LANDSCAPE gets a null player
     * and a PORTRAIT view gets the intro player, so only views that match the orientation render
     * the intro video.
     */
    private void updateVideoRenderTarget() {
        for (CourseView view : allViews()) {
            if (view.supportOrientation() == deviceOrientation) {
                view.setPlayer(introPlayer);
            } else {
                view.setPlayer(null);
            }
        }
    }

    /**
     * Replaces the course's summary so later takeView calls pass the updated summary to views.
     */
    private void onPracticeSummaryUpdated(JSON.PracticeSummary practiceSummary) {
        course.setPracticeSummary(practiceSummary);
    }
}
