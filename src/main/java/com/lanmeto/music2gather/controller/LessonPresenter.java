/*
 * Coordinates a lesson's playback across two media players: one for the main explanation audio and
 * one for audio or video interrupts placed at positions in the lesson. The lesson state lives in a
 * BehaviorSubject, and the constructor wires player state and position streams into it. Lesson
 * positions move the slide and subtitle controllers and look up an interrupt near the current
 * position, which goes into the interrupt subject; an audio or video interrupt then pauses the
 * lesson and plays its media, and when that media ends the lesson seeks past the interrupt and
 * restarts. Views attach through takeView, which subscribes them to these streams on the main
 * thread, and detach through dropView; dispose stops and releases both players.
 */
package com.lanmeto.music2gather.controller;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmeto.music2gather.data.SubtitleChange;
import com.lanmeto.music2gather.data.api.model.Lesson;
import com.lanmeto.music2gather.data.api.model.Slide;
import com.lanmeto.music2gather.data.api.model.Subtitle;
import com.lanmeto.music2gather.data.event.HideB1Header;
import com.lanmeto.music2gather.helper.RxMediaPlayerHelper;
import com.lanmeto.music2gather.helper.Slides;
import com.lanmeto.music2gather.options.DeviceOrientation;
import com.lanmeto.music2gather.options.InterruptType;
import com.lanmeto.music2gather.options.LessonMode;
import com.lanmeto.music2gather.options.LessonState;
import com.lanmeto.music2gather.options.PresenterType;
import com.lanmeto.music2gather.options.SubtitleLineMode;
import com.lanmeto.music2gather.rx.RxBus;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.view.LessonView;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class LessonPresenter implements Presenter {
    /**
     * Marks that no question is selected; it is the initial question index, and the view
     * subscription in takeView filters it out.
     */
    private static final int INVALID_QUESTION_INDEX = -1;

    @NonNull
    private final RxBus rxBus;

    @NonNull
    private final Lesson lesson;

    /**
     * Components moved to every lesson player position; the constructor fills it with the lesson
     * slide and subtitle controllers.
     */
    @NonNull
    private final Set<Seekable> lessonSeekables = new HashSet<>();
    /**
     * Components moved to every interrupt player position; the constructor fills it with the
     * interrupt slide and subtitle controllers.
     */
    @NonNull
    private final Set<Seekable> interruptSeekables = new HashSet<>();

    /**
     * Plays lesson.getExplain(); start prepares it on demand according to its own player state.
     */
    @NonNull
    private final RxMediaPlayer lessonPlayer = new RxMediaPlayer();
    /**
     * Plays the link of the current audio or video interrupt; the constructor enables playback
     * speed changes for this player.
     */
    @NonNull
    private final RxMediaPlayer intPlayer = new RxMediaPlayer();

    /**
     * Holds the lesson state, starting at STOPPED; changeState writes it and skips repeats, while
     * getState and stateChanges read it.
     */
    @NonNull
    private final BehaviorSubject<LessonState> stateSubject = BehaviorSubject.create(LessonState.STOPPED);

    @NonNull
    private final SlideController slideController = new SlideController();
    @NonNull
    private final SlideController interruptSlideController = new SlideController();

    @NonNull
    private final SubtitleController subtitleController = new SubtitleController();
    @NonNull
    private final SubtitleController interruptSubtitleController = new SubtitleController();

    /**
     * Holds the interrupt in effect, or null. It is set when lesson playback reaches an interrupt
     * position and cleared by clearInterrupt, a user seek of the lesson, a change to STOPPED, or
     * the end of the interrupt media; the subscribers in this class filter out null.
     */
    @NonNull
    private final BehaviorSubject<Lesson.Interrupt> interruptSubject = BehaviorSubject.create((Lesson.Interrupt) null);

    /**
     * Only views whose supportOrientation equals this value get the interrupt player as their
     * render target.
     */
    @NonNull
    private DeviceOrientation deviceOrientation = DeviceOrientation.PORTRAIT;

    /**
     * One subscription group per attached view, so dropView can cancel exactly that view's
     * streams.
     */
    @NonNull
    private Map<LessonView, CompositeSubscription> viewSubscriptionMap = new HashMap<>();

    /**
     * Holds the constructor's subscriptions; dispose unsubscribes it and sets it to null.
     */
    @Nullable
    private CompositeSubscription compositeSubscription;

    /**
     * Lesson mode; the takeView subscribers switch the shown images between lesson slides and
     * question images when it changes.
     */
    @NonNull
    private BehaviorSubject<LessonMode> modeSubject = BehaviorSubject.create(LessonMode.EXPLAIN);
    /**
     * Current question index; it stays at INVALID_QUESTION_INDEX until setQuestionIndex gives
     * another value.
     */
    @NonNull
    private BehaviorSubject<Integer> questionIndexSubject = BehaviorSubject.create(INVALID_QUESTION_INDEX);

    @NonNull
    private final String token;
    /**
     * True while a user seek started through seekPositionByUser is running; read through
     * isSeekingPosition.
     */
    private boolean seekingPosition = false;

    @SuppressLint("DefaultLocale")
    LessonPresenter(@NonNull String lessonToken, @NonNull Lesson lesson,
                    @NonNull RxBus rxBus) {
        this.token = lessonToken;
        this.lesson = lesson;
        this.rxBus = rxBus;

        intPlayer.setPlaybackSpeedEnabled(true);
        slideController.setSlides(lesson.getSliders());
        subtitleController.setSubtitles(lesson.getSubtitles());

        compositeSubscription = new CompositeSubscription();

        lessonSeekables.add(slideController);
        lessonSeekables.add(subtitleController);
        interruptSeekables.add(interruptSlideController);
        interruptSeekables.add(interruptSubtitleController);
        // The names carry the lesson number, so lesson 3 gives LessonPlayer(3) and IntPlayer(3).
        lessonPlayer.setName(String.format("LessonPlayer(%d)", lesson.getLesson()));
        intPlayer.setName(String.format("IntPlayer(%d)", lesson.getLesson()));

        // Seeking the lesson by subtitle is allowed in every state but INTERRUPT and
        // INTERRUPT_PAUSED; since stateChanges first replays the STOPPED start state, seeking
        // begins enabled.
        Subscription seekEnabledSubscription = stateChanges()
            .map(state -> !state.isInterrupt() && !state.isInterruptPaused())
            .subscribe(subtitleController::setSeekEnabled, RxUtils.silentError());
        compositeSubscription.add(seekEnabledSubscription);

        // Any state that passes LessonState.notInterrupted turns off seeking by interrupt
        // subtitles.
        Subscription interruptEnabledSubscription = stateChanges()
            .filter(LessonState::notInterrupted)
            .subscribe(state -> interruptSubtitleController.setSeekEnabled(false));
        compositeSubscription.add(interruptEnabledSubscription);

        // Each lesson position moves the lesson slides and subtitles and, while STARTED, may
        // detect an interrupt.
        Subscription lessonPositionSubscription = lessonPlayer.positionChanges().subscribe(this::synchronizeLessonComponents);
        compositeSubscription.add(lessonPositionSubscription);

        // For a video interrupt with slides or subtitles, loads each non-empty list into the
        // interrupt controllers. An empty slide list leaves the previous interrupt slides in
        // place, and an empty subtitle list turns off interrupt subtitle seeking.
        interruptWithSlidesOrSubtitles()
            .subscribe(interrupt -> {
                List<Slide> slides = interrupt.getSlides();
                if (!slides.isEmpty()) {
                    interruptSlideController.setSlides(slides);
                }

                List<Subtitle> subtitles = interrupt.getSubtitles();
                if (!subtitles.isEmpty()) {
                    interruptSubtitleController.setSubtitles(subtitles);
                    interruptSubtitleController.setSeekEnabled(true);
                } else {
                    interruptSubtitleController.setSeekEnabled(false);
                }
            });

        // Each interrupt player position moves the interrupt slides and subtitles.
        Subscription interruptPositionSubscription = intPlayer.positionChanges().subscribe(this::syncInterruptComponents);
        compositeSubscription.add(interruptPositionSubscription);

        // Turns a lesson player completion or stop into STOPPED. A completion while the state is
        // INTERRUPT is dropped so the state stays INTERRUPT, and any other player state changes
        // nothing here.
        Subscription lessonStateSubscription = lessonPlayer.stateChanges()
            .filter(state -> {
                if (state.isCompleted()) {
                    return getState() != LessonState.INTERRUPT;
                }
                return true;
            })
            .filter(state -> state.isCompleted() || state.isStopped())
            .map(state -> LessonState.STOPPED)
            .subscribe(this::changeState, RxUtils.silentError());
        compositeSubscription.add(lessonStateSubscription);

        // Follows the interrupt player: paused maps to INTERRUPT_PAUSED and started to INTERRUPT;
        // its other states are ignored here.
        Subscription interruptStartedSubscription = intPlayer.stateChanges()
            .filter(state -> state.isPaused() || state.isStarted())
            .map(state -> {
                if (state.isPaused()) {
                    return LessonState.INTERRUPT_PAUSED;
                } else {
                    return LessonState.INTERRUPT;
                }
            })
            .subscribe(this::changeState, RxUtils.silentError());
        compositeSubscription.add(interruptStartedSubscription);

        // When the interrupt player completes or is stopped, the lesson resumes 80 past the
        // interrupt's start. This reads interruptSubject.getValue(), so an end with no interrupt
        // still set is skipped. It is cleared only after the lesson player has restarted, just
        // before the state becomes STARTED.
        Subscription interruptEndSubscription = intPlayer.stateChanges()
            .filter(state -> state.isCompleted() || state.isStopped())
            .doOnNext(state -> Timber.d("中斷媒體結束，準備繼續一般課程講解...."))
            .filter(state -> interruptSubject.getValue() != null)
            .flatMap(state -> lessonPlayer.seekTo(interruptSubject.getValue().getFrom() + 80))
            .flatMap(RxMediaPlayer::start)
            .map(player -> LessonState.STARTED)
            .doOnNext(state -> interruptSubject.onNext(null))
            .subscribe(this::changeState, RxUtils.silentError());
        compositeSubscription.add(interruptEndSubscription);

        // The state switches to INTERRUPT before the lesson is paused and the interrupt media is
        // reset and started. The zip waits for both players. A failed playback of one interrupt
        // is dropped, so later interrupts are still played.
        Subscription interruptPlaybackSubscription = audioVideoInterrupts()
            .doOnNext(interrupt -> changeState(LessonState.INTERRUPT))
            .flatMap(new Func1<Lesson.Interrupt, Observable<Void>>() {
                @Override
                public Observable<Void> call(Lesson.Interrupt interrupt) {
                    // Pausing the lesson player and resetting the interrupt player with the
                    // interrupt link run together.
                    Timber.v("播放中斷媒體:%s", interrupt.toString());

                    Observable<RxMediaPlayer> lessonLesson = RxMediaPlayerHelper.pause(lessonPlayer);
                    Observable<RxMediaPlayer> intResetStart = RxMediaPlayerHelper.resetStart(intPlayer, interrupt.getLink());
                    // The zip emits once both players report; its Void result only signals that
                    // both steps are done, after which updateVideoRenderTarget runs on the main
                    // thread.
                    return Observable.zip(lessonLesson, intResetStart, new Func2<RxMediaPlayer, RxMediaPlayer, Void>() {
                        @Override
                        public Void call(RxMediaPlayer lessonPlayer, RxMediaPlayer intPlayer) {
                            return null;
                        }
                    }).onErrorResumeNext(Observable.<Void>empty());
                }
            })
            .retry()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(v -> updateVideoRenderTarget(), RxUtils.silentError());
        compositeSubscription.add(interruptPlaybackSubscription);

        // A question interrupt pauses the lesson player and sets PAUSED; isInterruptedByQuestion
        // checks for this pairing of a question interrupt and the PAUSED state.
        Subscription questionPauseSubscription = interruptSubject
            .filter(interrupt -> interrupt != null)
            .filter(Lesson.Interrupt::isQuestion)
            .doOnNext(interrupt -> Timber.v("InterruptType.QUESTION == interrupt.getType(), pause LessonPlayer"))
            .flatMap(interrupt -> lessonPlayer.pause())
            .subscribe(player -> {
                changeState(LessonState.PAUSED);
                Timber.v("LessonPlayer.Position:%d", player.getPosition());
            }, RxUtils.silentError());
        compositeSubscription.add(questionPauseSubscription);
    }

    public boolean isSeekingPosition() {
        return seekingPosition;
    }

    @NonNull
    private Observable<Lesson.Interrupt> audioVideoInterrupts() {
        // Because the source is a BehaviorSubject, a new subscriber first gets the current
        // interrupt if it is an audio or video one.
        return interruptSubject
            .filter(interrupt -> interrupt != null)
            .filter(interrupt -> interrupt.isAudio() || interrupt.isVideo());
    }

    /**
     * Emits only on a real change, so the takeView subscribers do not rebuild the slide images for
     * the same mode.
     */
    public void setLessonMode(@NonNull LessonMode mode) {
        if (getLessonMode() != mode) {
            modeSubject.onNext(mode);
        }
    }

    @NonNull
    private Observable<LessonMode> modeChanges() {
        return modeSubject.asObservable();
    }

    /**
     * In EXPLAIN mode the index selects a lesson slide; in any other mode it is taken as a
     * question index.
     */
    public void setSlideIndex(int index) {
        if (LessonMode.EXPLAIN == getLessonMode()) {
            slideController.setSlideIndex(index);
        } else {
            setQuestionIndex(index);
        }
    }

    @NonNull
    public LessonMode getLessonMode() {
        return modeSubject.getValue();
    }

    /**
     * Flips looping on the interrupt player; views learn of it through loopingChanges.
     */
    public void toggleInterruptLooping() {
        boolean looping = intPlayer.isLooping();
        intPlayer.setLooping(!looping);
    }

    /**
     * Pushes the lesson's fixed data to the view, then subscribes it to each stream on the main
     * thread and stores the group for dropView. Taking the same view twice does nothing.
     */
    public void takeView(@NonNull LessonView view) {
        if (viewSubscriptionMap.containsKey(view)) return;

        CompositeSubscription subscription = new CompositeSubscription();

        view.setSlideImageLinks(Slides.toLinks(lesson.getSliders()));
        view.setLessonDuration(lesson.getLength());
        view.setInterrupts(lesson.getInterrupts());
        view.setSubtitleMode(subtitleController.getLineMode());
        view.setLessonState(getState());
        view.setMediaControlBarVisibility(!TextUtils.isEmpty(lesson.getExplain()));

        // With no questions the view gets a null question at index -1, otherwise the first
        // question at index 0.
        List<Lesson.Question> questions = lesson.getQuestions();
        if (questions.isEmpty()) {
            view.setQuestion(null, -1, getQuestionQty());
        } else {
            view.setQuestion(questions.get(0), 0, getQuestionQty());
        }

        Observable<Integer> lessonPositions = lessonPlayer.positionChanges().observeOn(AndroidSchedulers.mainThread());
        subscription.add(lessonPositions.subscribe(view::setLessonPosition, RxUtils.silentError()));

        Observable<LessonState> states = stateChanges().observeOn(AndroidSchedulers.mainThread());
        subscription.add(states.subscribe(view::setLessonState, RxUtils.silentError()));

        Observable<Integer> interruptPositions = intPlayer.positionChanges().observeOn(AndroidSchedulers.mainThread());
        subscription.add(interruptPositions.subscribe(view::setInterruptPosition, RxUtils.silentError()));

        Observable<Integer> interruptDurations = intPlayer.durationChanges().observeOn(AndroidSchedulers.mainThread());
        subscription.add(interruptDurations.subscribe(view::setInterruptDuration, RxUtils.silentError()));

        Observable<Boolean> loopingStates = intPlayer.loopingChanges().observeOn(AndroidSchedulers.mainThread());
        subscription.add(loopingStates.subscribe(view::setInterruptLoopingEnabled, RxUtils.silentError()));

        // The view gets true while the interrupt player is PREPARING and false for any other
        // player state.
        Observable<Boolean> preparingStates = intPlayer.stateChanges()
            .map(state -> state == RxMediaPlayer.State.PREPARING)
            .observeOn(AndroidSchedulers.mainThread());
        subscription.add(preparingStates.subscribe(view::setMediaPreparing, RxUtils.silentError()));

        Observable<SubtitleLineMode> subtitleModes = subtitleController.lineModeChanges().observeOn(AndroidSchedulers.mainThread());
        subscription.add(subtitleModes.subscribe(view::setSubtitleMode, RxUtils.silentError()));

        // Slide swiping is locked exactly while the state is STARTED.
        Observable<Boolean> startedStates = stateChanges()
            .map(state -> LessonState.STARTED == state)
            .observeOn(AndroidSchedulers.mainThread());
        subscription.add(startedStates.subscribe(view::setSlideSwipeLocked, RxUtils.silentError()));

        Observable<Integer> slideIndexes = slideController.slideIndexChanges().observeOn(AndroidSchedulers.mainThread());
        subscription.add(slideIndexes.subscribe(view::setSlideIndex, RxUtils.silentError()));

        // Both slide index streams feed the same view.setSlideIndex, so whichever controller emits
        // last decides the shown slide.
        Observable<Integer> interruptSlideIndexes = interruptSlideController.slideIndexChanges().observeOn(AndroidSchedulers.mainThread());
        subscription.add(interruptSlideIndexes.subscribe(view::setSlideIndex, RxUtils.silentError()));

        // In explain mode, a current video interrupt with slides or subtitles shows its own
        // slides; otherwise the lesson slides are shown at the current index. In question mode, a
        // question interrupt shows that question's single image and selects it; otherwise the
        // first question is selected if there is one and all question images are shown.
        Observable<LessonMode> modeChanges = modeChanges().observeOn(AndroidSchedulers.mainThread());
        subscription.add(modeChanges.subscribe(mode -> {
            Lesson.Interrupt currentInterrupt = getCurrentInterrupt();
            if (mode.isExplain()) {
                if (currentInterrupt != null && currentInterrupt.isVideo() && currentInterrupt.hsaSlidesOrSubtitles()) {
                    setInterruptSlidesAndSubtitles(view, currentInterrupt);
                } else {
                    view.setSlideImageLinks(Slides.toLinks(lesson.getSliders()));
                    view.setSlideIndex(slideController.currentSlideIndex());
                }
            } else {
                if (currentInterrupt != null && currentInterrupt.isQuestion()) {
                    int questionIndex = currentInterrupt.getQuestionIndex();
                    Lesson.Question question = lesson.getQuestions().get(questionIndex);
                    List<String> arrayList = new ArrayList<>();
                    arrayList.add(question.getImagePath());

                    view.setSlideImageLinks(arrayList);
                    setQuestionIndex(questionIndex);
                } else {
                    if (getQuestionQty() > 0) {
                        setQuestionIndex(0);
                    }
                    view.setSlideImageLinks(lesson.getQuestionImageLinks());
                }
            }
        }, RxUtils.silentError()));

        // The filter keeps the initial -1 away from the view; the list captured above gives both
        // the question and its count.
        subscription.add(questionIndexChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .filter(integer -> integer != INVALID_QUESTION_INDEX)
            .subscribe(integer -> view.setQuestion(questions.get(integer), integer, questions.size()), RxUtils.silentError()));

        // Sends each non-empty list of a video interrupt to the view.
        subscription.add(interruptWithSlidesOrSubtitles()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(interrupt -> {
                List<Subtitle> subtitles = interrupt.getSubtitles();
                if (!subtitles.isEmpty()) {
                    view.setInterruptSubtitles(subtitles);
                }

                List<Slide> slides = interrupt.getSlides();
                if (!slides.isEmpty()) {
                    view.setInterruptSlideImageLinks(Slides.toLinks(slides));
                }
            }));

        // On states that pass notInterrupted, the view is put back to the lesson's own subtitles
        // and slides.
        subscription.add(stateChanges()
            .filter(LessonState::notInterrupted)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(state -> {
                view.setSubtitles(lesson.getSubtitles());
                view.setSlideImageLinks(Slides.toLinks(lesson.getSliders()));
            }));

        // The subtitle mask is hidden for each state and shown only in interrupt or paused states
        // when the current interrupt has no subtitles.
        subscription.add(stateChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(state -> {
                view.setSubtitleMaskVisible(false);
                if (state.isInterruptOrPaused()) {
                    Lesson.Interrupt currentInterrupt = getCurrentInterrupt();
                    if (currentInterrupt != null) {
                        if (!currentInterrupt.hasSubtitles()) {
                            view.setSubtitleMaskVisible(true);
                        }
                    }
                }
            }));

        // The view is stored before updateVideoRenderTarget so that allViews already includes it.
        viewSubscriptionMap.put(view, subscription);
        updateVideoRenderTarget();
    }

    @NonNull
    private Observable<Lesson.Interrupt> interruptWithSlidesOrSubtitles() {
        // Narrows audio and video interrupts to video ones carrying slides or subtitles.
        return audioVideoInterrupts()
            .filter(Lesson.Interrupt::isVideo)
            .filter(Lesson.Interrupt::hsaSlidesOrSubtitles);
    }

    /**
     * Stops at the first missing piece, so subtitles are sent only when the video interrupt also
     * has slides; for example, a video interrupt with subtitles but no slides sends nothing.
     */
    private static void setInterruptSlidesAndSubtitles(@NonNull LessonView view, @NonNull Lesson.Interrupt interrupt) {
        if (!interrupt.isVideo()) return;

        List<Slide> slides = interrupt.getSlides();
        if (slides.isEmpty()) return;

        view.setInterruptSlideImageLinks(Slides.toLinks(slides));

        List<Subtitle> subtitles = interrupt.getSubtitles();
        if (subtitles.isEmpty()) return;

        view.setInterruptSubtitles(subtitles);
    }

    public boolean isSeekLessonBySubtitleEnabled() {
        return subtitleController.isSeekEnabled();
    }

    /**
     * Clears the view's render target before cancelling its subscriptions; a view that was never
     * taken is ignored.
     */
    public void dropView(@NonNull LessonView view) {
        if (viewSubscriptionMap.containsKey(view)) {
            view.setPlayerOfInterrupt(null);

            CompositeSubscription subscription = viewSubscriptionMap.get(view);
            subscription.unsubscribe();
            viewSubscriptionMap.remove(view);
        }
    }

    /**
     * The render target is re-chosen at once for the new orientation.
     */
    void setDeviceOrientation(@NonNull DeviceOrientation deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
        updateVideoRenderTarget();
    }

    public void toggleSubtitleMode() {
        subtitleController.toggleLineMode();
    }

    /**
     * With a current interrupt that has slides, index i is read from the interrupt slides; with no
     * interrupt, or one without slides, it is read from the lesson slides.
     */
    @Nullable
    public Slide getSlide(int i) {
        Slide slide;

        Lesson.Interrupt currentInterrupt = getCurrentInterrupt();
        if (currentInterrupt != null) {
            List<Slide> slides = currentInterrupt.getSlides();
            if (slides.isEmpty()) {
                slide = slideController.getSlide(i);
            } else {
                slide = currentInterrupt.getSlide(i);
            }
        } else {
            slide = slideController.getSlide(i);
        }

        return slide;
    }

    /**
     * Emits only on change, so subscribers do not repeat work for the same question.
     */
    public void setQuestionIndex(int questionIndex) {
        if (getQuestionIndex() != questionIndex) {
            questionIndexSubject.onNext(questionIndex);
        }
    }

    public int getQuestionQty() {
        return lesson.getQuestions().size();
    }

    public int getQuestionIndex() {
        return questionIndexSubject.getValue();
    }

    @NonNull
    private Observable<Integer> questionIndexChanges() {
        return questionIndexSubject.asObservable();
    }

    public boolean isInterruptedByQuestion() {
        Lesson.Interrupt currentInterrupt = getCurrentInterrupt();
        return (currentInterrupt != null) && currentInterrupt.isQuestion() && getState().isPaused();
    }

    /**
     * Emitting null reaches the interrupt subscribers, which filter it out, so nothing plays or
     * pauses in response.
     */
    public void clearInterrupt() {
        interruptSubject.onNext(null);
    }

    /**
     * Players are stopped and released before the constructor's subscriptions are cut; view
     * subscriptions are cancelled only through dropView.
     */
    void dispose() {
        tryStopAndReleasePlayer(lessonPlayer);
        tryStopAndReleasePlayer(intPlayer);

        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
            compositeSubscription = null;
        }
    }

    @NonNull
    public String getToken() {
        return token;
    }

    /**
     * switchMap follows the current state: interrupt states whose current interrupt has subtitles
     * stream the interrupt subtitle changes, other non-STOPPED states stream the lesson subtitle
     * changes, and STOPPED emits CLEAR_FOCUS once. distinctUntilChanged drops a repeated change
     * when the source switches.
     */
    @NonNull
    public Observable<SubtitleChange> subtitleChanges() {
        return stateChanges().switchMap(state -> {
            if (state.isInterrupt() || state.isInterruptPaused()) {
                Lesson.Interrupt currentInterrupt = getCurrentInterrupt();
                if (currentInterrupt != null) {
                    if (currentInterrupt.hasSubtitles()) {
                        return interruptSubtitleController.getChanges();
                    }
                }
            }

            if (state != LessonState.STOPPED) {
                return subtitleController.getChanges();
            } else {
                return Observable.just(SubtitleChange.CLEAR_FOCUS);
            }
        }).distinctUntilChanged();
    }

    @NonNull
    @Deprecated
    public Lesson getLesson() {
        return lesson;
    }

    @NonNull
    public LessonState getState() {
        return stateSubject.getValue();
    }

    public boolean isInterrupted() {
        LessonState state = getState();
        return (LessonState.INTERRUPT == state || LessonState.INTERRUPT_PAUSED == state);
    }

    /**
     * A new subscriber first gets the current state, and repeats are dropped.
     */
    @NonNull
    public Observable<LessonState> stateChanges() {
        return stateSubject.asObservable().distinctUntilChanged();
    }

    @Nullable
    public Lesson.Interrupt getCurrentInterrupt() {
        return interruptSubject.getValue();
    }

    // With a pending interrupt, starting resumes the lesson just past the interrupt position
    @NonNull
    public Observable<LessonState> start() {
        // STARTED and INTERRUPT are already playing and return as they are. From STOPPED or PAUSED
        // without an interrupt, the lesson player's own state picks the steps: IDLE sets the
        // source, prepares and starts; STOPPED prepares and starts; PREPARED, PAUSED, STARTED and
        // PLAYBACK_COMPLETED only start; other player states give an error. A success posts
        // HideB1Header and sets STARTED.
        final LessonState state = getState();
        if (LessonState.STARTED == state || LessonState.INTERRUPT == state) {
            return Observable.just(state);
        } else if (LessonState.STOPPED == state || LessonState.PAUSED == state) {
            final Observable<RxMediaPlayer> observable;

            Lesson.Interrupt currentInterrupt = getCurrentInterrupt();
            if (currentInterrupt != null) {
                // For an interrupt at 1000 the lesson resumes at 1080, which lies outside
                // findInterrupt's window of 950 to 1050, so the same interrupt is not found again
                // after resuming.
                int position = currentInterrupt.getFrom() + 80;
                observable = seekLessonPositionByUser(position).map(ignored -> lessonPlayer);
            } else {
                RxMediaPlayer.State lessonPlayerState = lessonPlayer.getState();
                if (RxMediaPlayer.State.IDLE == lessonPlayerState) {
                    observable = lessonPlayer
                        .setDataSource(lesson.getExplain())
                        .flatMap(RxMediaPlayer::prepare)
                        .flatMap(RxMediaPlayer::start);
                } else if (RxMediaPlayer.State.STOPPED == lessonPlayerState) {
                    observable = lessonPlayer
                        .prepare()
                        .flatMap(RxMediaPlayer::start);
                } else if (RxMediaPlayer.State.PREPARED == lessonPlayerState
                    || RxMediaPlayer.State.PAUSED == lessonPlayerState
                    || RxMediaPlayer.State.STARTED == lessonPlayerState
                    || RxMediaPlayer.State.PLAYBACK_COMPLETED == lessonPlayerState) {
                    observable = lessonPlayer.start();
                } else {
                    observable = null;
                }
            }

            if (observable != null) {
                return observable
                    .map(player -> LessonState.STARTED)
                    .doOnNext(ignored -> rxBus.post(HideB1Header.EVENT))
                    .doOnNext(this::changeState);
            } else {
                return Observable.error(new RuntimeException("1234567890"));
            }
        } else if (LessonState.INTERRUPT_PAUSED == state) {
            // From INTERRUPT_PAUSED only the interrupt player is restarted, and the state goes
            // back to INTERRUPT.
            return intPlayer
                .start()
                .map(player -> LessonState.INTERRUPT)
                .doOnNext(ignored -> rxBus.post(HideB1Header.EVENT))
                .doOnNext(this::changeState);
        } else {
            return Observable.error(new IllegalStateException("12324242432:" + getState().name()));
        }
    }

    @NonNull
    public Observable<LessonState> pauseAll() {
        // PAUSED, STOPPED and INTERRUPT_PAUSED already have nothing playing and return unchanged;
        // INTERRUPT pauses the interrupt player; any other state pauses the lesson player.
        final LessonState lessonState = getState();
        if (lessonState == LessonState.PAUSED
            || lessonState == LessonState.STOPPED
            || lessonState == LessonState.INTERRUPT_PAUSED) {
            return Observable.just(getState());
        } else if (LessonState.INTERRUPT == lessonState) {
            return intPlayer
                .pause()
                .map(player -> LessonState.INTERRUPT_PAUSED)
                .doOnNext(this::changeState);
        } else {
            return lessonPlayer.pause()
                .map(player -> LessonState.PAUSED)
                .doOnNext(this::changeState);
        }
    }

    @NonNull
    public Observable<LessonState> stopAny() {
        // Stops whichever player the state says is active; STOPPED returns as it is and any other
        // state gives an error.
        if (LessonState.STARTED == getState() || LessonState.PAUSED == getState()) {
            return stopLesson();
        } else if (LessonState.INTERRUPT == getState() || LessonState.INTERRUPT_PAUSED == getState()) {
            return stopInterrupt();
        } else if (LessonState.STOPPED == getState()) {
            return Observable.just(LessonState.STOPPED);
        } else {
            return Observable.error(new IllegalStateException("Cannot stopDemo! " + getState().name()));
        }
    }

    @NonNull
    public Observable<LessonState> stopLesson() {
        return stopPlayer(lessonPlayer);
    }

    @NonNull
    public Observable<LessonState> stopInterrupt() {
        return stopPlayer(intPlayer);
    }

    @Override
    @NonNull
    public PresenterType getType() {
        return PresenterType.LESSON;
    }

    @NonNull
    private Observable<LessonState> stopPlayer(@NonNull RxMediaPlayer player) {
        // When already STOPPED nothing is stopped; otherwise the change to STOPPED also clears the
        // current interrupt in changeState.
        if (LessonState.STOPPED == getState()) {
            return Observable.just(LessonState.STOPPED);
        } else {
            return player.stop().map(ignored -> LessonState.STOPPED).doOnNext(this::changeState);
        }
    }

    @NonNull
    public Observable<LessonState> toggleLessonPausePlay() {
        final Observable<LessonState> observable;

        // A current interrupt takes precedence over the state: the lesson seeks past it and plays,
        // just as start does.
        Lesson.Interrupt currentInterrupt = getCurrentInterrupt();
        if (currentInterrupt != null) {
            int position = currentInterrupt.getFrom() + 80;
            observable = seekLessonPositionByUser(position);
        } else if (LessonState.STARTED == getState()) {
            Timber.v("toggleLessonPausePlay:LessonState.STARTED == getState()");
            observable = pauseAll();
        } else if (LessonState.PAUSED == getState() || LessonState.STOPPED == getState()) {
            observable = start();
        } else {
            observable = Observable.error(new IllegalStateException("Cannot toggle lesson!"));
        }

        return observable;
    }

    @NonNull
    public Observable<LessonState> toggleInterruptPausePlay() {
        // Only the two interrupt states can toggle; other states give an error.
        if (LessonState.INTERRUPT == getState()) {
            Timber.v("toggleInterruptPausePlay:LessonState.INTERRUPT == getState()");
            return pauseAll();
        } else if (LessonState.INTERRUPT_PAUSED == getState()) {
            return start();
        } else {
            return Observable.error(new IllegalStateException("Cannot toggle interrupt!:" + getState().name()));
        }
    }

    @DebugLog
    @NonNull
    public Observable<LessonState> seekLessonPositionByUser(int position) {
        // Without an explain source there is nothing to seek. The interrupt is cleared before
        // seeking, and a successful seek ends in STARTED.
        if (TextUtils.isEmpty(lesson.getExplain())) {
            return Observable.error(new RuntimeException("No DataSource for current lesson."));
        }

        clearInterrupt();
        return seekPositionByUser(lessonPlayer, lesson.getExplain(), position, LessonState.STARTED);
    }

    @NonNull
    public Observable<LessonState> seekInterruptPositionByUser(int position) {
        Timber.d("seekInterruptPositionByUser:%d", position);
        Lesson.Interrupt currentInterrupt = getCurrentInterrupt();
        // Seeks within the current interrupt's media and ends in INTERRUPT.
        return seekPositionByUser(intPlayer, currentInterrupt.getLink(), position, LessonState.INTERRUPT);
    }

    /**
     * Shared by lesson and interrupt seeks: each success posts HideB1Header and sets the given
     * state.
     */
    @NonNull
    private Observable<LessonState> seekPositionByUser(@NonNull RxMediaPlayer player, @NonNull String dataSource,
                                                       int position, LessonState lessonState) {
        // The flag is set when the observable is subscribed. It is cleared after the state change
        // on a successful emission, or on an error.
        return RxMediaPlayerHelper.seekPlay(player, dataSource, position)
            .doOnSubscribe(() -> seekingPosition = true)
            .doOnError(throwable -> seekingPosition = false)
            .map(ignored -> lessonState)
            .doOnNext(state -> rxBus.post(HideB1Header.EVENT))
            .doOnNext(this::changeState)
            .doOnNext(state -> seekingPosition = false);
    }

    @Nullable
    private Lesson.Interrupt findInterrupt(int position) {
        // Returns the first interrupt in list order whose start lies within 50 of the position,
        // inclusive; for example, an interrupt from 1000 matches positions 950 to 1050.
        List<Lesson.Interrupt> interrupts = this.lesson.getInterrupts();
        if (interrupts.isEmpty()) return null;

        for (Lesson.Interrupt interrupt : interrupts) {
            long from = interrupt.getFrom();
            if ((position + 50 >= from) && (position - 50 <= from)) {
                Timber.v("Found Interrupt. position:%d type:%s", interrupt.getFrom(), interrupt.getType().toString());
                return interrupt;
            }
        }
        return null;
    }

    private void synchronizeLessonComponents(int position) {
        // Each lesson seekable moves first, then interrupt detection runs.
        for (Seekable seekable : lessonSeekables) {
            seekable.seekTo(position);
        }

        // Detection runs only while STARTED and with no interrupt set, so a current interrupt is
        // never replaced here; when none is found, null is emitted again and ignored.
        if (getState() == LessonState.STARTED) {
            if (getCurrentInterrupt() == null) {
                interruptSubject.onNext(findInterrupt(position));
            }
        }
    }

    private void syncInterruptComponents(int position) {
        // Each interrupt seekable follows the interrupt player position.
        for (Seekable seekable : interruptSeekables) {
            seekable.seekTo(position);
        }
    }

    @SuppressLint("BinaryOperationInTimber")
    private void changeState(@NonNull LessonState state) {
        // A repeated state is ignored. On STOPPED the interrupt is cleared after the new state has
        // been emitted.
        if (getState() != state) {
            Timber.v("changeState:%s", state.name());
            stateSubject.onNext(state);

            if (LessonState.STOPPED == state) {
                interruptSubject.onNext(null);
            }
        }
    }

    @NonNull
    private Set<LessonView> allViews() {
        // The map's key view, so it reflects views taken and dropped so far.
        return viewSubscriptionMap.keySet();
    }

    /**
     * Acts only on a current video interrupt: each view is detached first and reattached to the
     * interrupt player only when its supported orientation equals the device orientation;
     * otherwise views are left as they are.
     */
    private void updateVideoRenderTarget() {
        Lesson.Interrupt interrupt = getCurrentInterrupt();
        if (interrupt != null) {
            if (InterruptType.VIDEO == interrupt.getType()) {
                Set<LessonView> allViews = allViews();
                for (LessonView view : allViews) {
                    view.setPlayerOfInterrupt(null);

                    DeviceOrientation deviceOrientation = view.supportOrientation();
                    if (deviceOrientation == this.deviceOrientation) {
                        view.setPlayerOfInterrupt(intPlayer);
                    }
                }
            }
        }
    }

    private void tryStopAndReleasePlayer(@NonNull RxMediaPlayer player) {
        // A stoppable player is released after the stop completes; any other player is released at
        // once.
        if (player.canStop()) {
            player.stop().subscribe(RxMediaPlayer::release, RxUtils.silentError());
        } else {
            player.release();
        }
    }
}
