/*
 * Hosts one lesson in portrait: a slide viewer and an interrupt video sit above a child container
 * that switches between an explain page and a review page. onCreateView wires widget events to the
 * LessonPresenter and subscribes to presenter state changes and to tab-change and review events on
 * the Rx bus. The lesson view is attached in onResume and dropped in onPause, when all playback is
 * also paused. Tab selection flows through tabSubject. Each new index replaces the child page,
 * sets the presenter's mode and posts a TabChanged event to both buses.
 */
package com.lanmeto.music2gather.fragments.b1.lesson;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.controller.LessonPresenter;
import com.lanmeto.music2gather.data.api.model.Lesson;
import com.lanmeto.music2gather.data.api.model.Slide;
import com.lanmeto.music2gather.data.api.model.Subtitle;
import com.lanmeto.music2gather.data.event.ReviewOP;
import com.lanmeto.music2gather.data.event.TabChanged;
import com.lanmeto.music2gather.fragments.ZoomImageDialog;
import com.lanmeto.music2gather.fragments.b1.AbstractLessonFragment;
import com.lanmeto.music2gather.helper.QuickAlert;
import com.lanmeto.music2gather.options.DeviceOrientation;
import com.lanmeto.music2gather.options.InterruptType;
import com.lanmeto.music2gather.options.LessonMode;
import com.lanmeto.music2gather.options.LessonState;
import com.lanmeto.music2gather.options.TabType;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.IntVideoView;
import com.lanmeto.music2gather.ui.SlideView;
import com.lanmeto.music2gather.view.LessonView;
import com.lanmeto.music2gather.view.SimpleLessonView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

/**
 * Lesson fragment
 */
public class LessonFragment extends AbstractLessonFragment {

    private static final String VIDEO_NAME = IntVideoView.class.getSimpleName();


    /**
     * Carries the selected tab index: 0 means explain and any other value means review. Because of
     * distinctUntilChanged in onViewCreated, a repeated index does not rebuild the child page.
     */
    private PublishSubject<Integer> tabSubject = PublishSubject.create();

    /**
     * Portrait callback view. The presenter reaches the slide and interrupt-video widgets only
     * through it, and only while the fragment is resumed.
     */
    @NonNull
    private final LessonView lessonView = new SimpleLessonView() {

        @Override
        public void reset() {
            slideView.setCurrentSlideIndex(0);
        }

        @Override
        public void setQuestion(@Nullable Lesson.Question question, int questionIndex, int qty) {
            // The question index moves the slides only in REVIEW mode, and only when the index is
            // below the slide count. For example, with 5 slides, question 4 selects slide 4 and
            // question 5 is ignored.
            final LessonPresenter presenter = getPresenter();
            if (null != presenter
                    && LessonMode.REVIEW == presenter.getLessonMode()
                    && questionIndex < slideView.getSlideQty()) {
                slideView.setCurrentSlideIndex(questionIndex);
            }
        }

        @Override
        public void setInterruptDuration(int duration) {
            interruptVideoView.setDuration(duration);
        }

        @Override
        public void setSlideImageLinks(@NonNull List<String> links) {
            // The index resets to 0 only when setImageLinks returns true and the list is
            // non-empty. An empty list leaves the index as it was.
            if (slideView.setImageLinks(links)) {
                if (!links.isEmpty()) {
                    slideView.setCurrentSlideIndex(0);
                }
            }
        }

        @Override
        public void setInterruptSlideImageLinks(@NonNull List<String> links) {
            // Unlike setSlideImageLinks, the view jumps to the first slide whenever the list is
            // non-empty, whatever setImageLinks returns.
            slideView.setImageLinks(links);
            if (!links.isEmpty()) {
                slideView.setCurrentSlideIndex(0);
            }
        }

        @Override
        public void setSlideIndex(int index) {
            slideView.setCurrentSlideIndex(index);
        }

        @Override
        public void setSlideSwipeLocked(boolean isLocked) {
            slideView.setLocked(isLocked);
        }

        @Override
        public void setError(@NonNull Throwable error) {
            // Errors are shown to the user as a quick alert carrying the exception's message.
            QuickAlert.show(LessonFragment.this.getContext(), error.getMessage());
        }

        @NonNull
        @Override
        public DeviceOrientation supportOrientation() {
            return DeviceOrientation.PORTRAIT;
        }

        @Override
        public void setPlayerOfInterrupt(@Nullable RxMediaPlayer player) {
            // A non-null player is attached to the interrupt video view. Null detaches it, and
            // both cases are logged.
            if (null != player) {
                Timber.i("setPlayerOfInterrupt [PORT]");
                interruptVideoView.takePlayer(player);
            } else {
                interruptVideoView.dropPlayer();
                Timber.i("setPlayerOfInterrupt [PORT], Player is null!");
            }
        }

    };
    @BindView(R.id.slideView)
    SlideView slideView;

    @BindView(R.id.interruptVideoView)
    IntVideoView interruptVideoView;


    @NonNull
    public static LessonFragment newInstance(@NonNull final String tokenOfLessonPresenter) {
        LessonFragment fragment = new LessonFragment();

        Bundle bundle = new Bundle();
        // The token is stored under lesson_controller_token, the same key onTabChanged rewrites
        // before passing these arguments to the child page.
        bundle.putString("lesson_controller_token", tokenOfLessonPresenter);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across activity recreation, so fields such as tabSubject and
        // the view callback survive it.
        setRetainInstance(true);


    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View layoutView = inflater.inflate(R.layout.fragment_lesson, container, false);
        ButterKnife.bind(this, layoutView);

        // All of the wiring below needs the presenter. Without one, the layout is returned
        // unwired.
        final LessonPresenter presenter = getPresenter();
        if (null != presenter) {


            //video
            interruptVideoView.setName(VIDEO_NAME);
            // A fullscreen tap on the interrupt video forces the hosting activity into landscape
            // orientation.
            interruptVideoView.tapFullscreen() //
                    .compose(bindToLifecycle()) //
                    .subscribe(nil -> LessonFragment.this.getActivity() //
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), RxUtils.silentError());

            // Pause/play taps and seeker moves on the interrupt video go to the handlers below.
            // Lesson state changes and slide double taps are also subscribed in this block.
            interruptVideoView.didTogglePausePlay() //
                    .compose(bindToLifecycle()) //
                    .subscribe(this::onToggleVideoPausePlay, RxUtils.silentError());

            interruptVideoView.didMoveSeeker() //
                    .compose(bindToLifecycle()) //
                    .subscribe(this::onSeekInterruptTimePosition, RxUtils.silentError());


            // Lesson
            presenter.stateChanges() //
                    .compose(bindToLifecycle()) //
                    .observeOn(AndroidSchedulers.mainThread()) //
                    .subscribe(this::onLessonStateChanged, RxUtils.silentError());


            //bind slide index to lesson presenter
            slideView.didTaps() //
                    .compose(bindToLifecycle()) //
                    .filter(integer -> 2 == integer)
                    .observeOn(AndroidSchedulers.mainThread()) //
                    .subscribe(i -> presentZoomableImageDialog()); //

            // User slide changes reach the presenter only when the index is non-negative and no
            // question interrupt is current. This keeps the slides in place while a question is
            // pending.
            slideView.slideIndexChanges() //
                    .compose(bindToLifecycle()) //
                    .filter(i -> i >= 0) //
                    .filter(i -> {
                        Lesson.Interrupt currentInterrupt = presenter.getCurrentInterrupt();
                        if( null != currentInterrupt && currentInterrupt.isQuestion() ) {
                            return false;// stop action here, only answering question is available !
                        }
                        return true;
                    })
                    .subscribe( presenter::setSlideIndex, RxUtils.silentError() ); //


            //监听tabChange
            getRxBus().subscribe(TabChanged.class) //
                    .map(changed -> changed.type) //
                    .filter(type -> TabType.LESSON_EXPLAIN != type ) //
                    .flatMap( type -> presenter.pauseAll() ) //此处是为了：离开lesson-explain时 视频暂停（复习时应该不播放视频）
                    .compose(bindToLifecycle()) //
                    .observeOn(AndroidSchedulers.mainThread()) //
                    .subscribe( state -> {}, RxUtils.silentError()); //




            // Handles only events carrying this presenter's token, and only the explain and review
            // tabs. Explain recomputes the interrupt video's visibility and review hides it. The
            // subscription above instead pauses all playback on any tab other than explain,
            // whatever the token.
            getRxBus().subscribe(TabChanged.class) //
                    .filter(ev -> ev.tokenOfLessonPresenter.equals(presenter.getToken())) //避免不同lesson的tokenChanged的来回串扰
                    .map(changed -> changed.type) //
                    .filter(type -> type == TabType.LESSON_EXPLAIN || type == TabType.LESSON_REVIEW) //
                    .compose(bindToLifecycle()) //
                    .observeOn(AndroidSchedulers.mainThread()) //
                    .subscribe( type -> {
                        if( type == TabType.LESSON_EXPLAIN ) {
                            configUIVisibilityForExplain();
                        } else if( type == TabType.LESSON_REVIEW ){
                            // 隐藏 视频
                            interruptVideoView.setVisibility(View.GONE);
                        }
                    }, RxUtils.silentError()); //



            //回答 “继续播放” ==>> pause/resume
            getRxBus().subscribe(ReviewOP.class) //
                    .filter(op -> 1 == op.type) //
                    .filter(op -> presenter.isInterruptedByQuestion()) //
                    .flatMap(op -> presenter.toggleLessonPausePlay()) //
                    .compose(bindToLifecycle()) //
                    .observeOn(AndroidSchedulers.mainThread()) //
                    .subscribe( state -> {
                        // This runs after a question-interrupted lesson has been toggled back into
                        // play: the interrupt is cleared and the explain tab is selected again.
                        presenter.clearInterrupt();

                        tabSubject.onNext(0);

                    }, RxUtils.silentError());


            // Counterpart for type-1 review ops when no question interrupt is active. Nothing is
            // toggled, and only reaching the last question returns to explain.
            getRxBus().subscribe(ReviewOP.class) //
                    .compose(bindToLifecycle()) //
                    .filter(op -> 1 == op.type) //
                    .filter(op -> !presenter.isInterruptedByQuestion()) //
                    .observeOn(AndroidSchedulers.mainThread()) //
                    .subscribe( op -> {

                        // Question indexes start at 0, so with 3 questions the switch happens once
                        // the index reaches 2.
                        if( presenter.getQuestionIndex() >= presenter.getQuestionQty()/*0 base*/ - 1 ) {
                            // 已经到尾，则切换回讲解页
                            tabSubject.onNext(0);
                        }
                    }, RxUtils.silentError()); //

        }

        return layoutView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Observed on the main thread and tied to the view lifecycle. Every distinct index goes to
        // onTabChanged.
        tabSubject.distinctUntilChanged()
                .observeOn( AndroidSchedulers.mainThread() ) //
                .compose( bindToLifecycle() ) //
                .subscribe( this::onTabChanged )
        ;

        // Must come after the subscription: a PublishSubject does not replay, so an earlier 0
        // would be lost and no child page would appear.
        tabSubject.onNext( 0 );

    }

    /**
     * Pause/play taps on the interrupt video toggle the interrupt's playback, not the lesson's.
     */
    private void onToggleVideoPausePlay( Void nil ) {
        final LessonPresenter presenter = getPresenter();
        if (null != presenter) {
            presenter.toggleInterruptPausePlay()
                    .compose(bindToLifecycle())
                    .subscribe(state -> {
                    }, RxUtils.silentError());
        }
    }

    /**
     * Interrupt video seeks are forwarded as user seeks of the interrupt position. The result is
     * observed on the main thread and discarded.
     */
    private void onSeekInterruptTimePosition(int position) {
        final LessonPresenter presenter = getPresenter();
        if (null != presenter) {
            presenter.seekInterruptPositionByUser(position)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(state -> {
                    }, RxUtils.silentError());
        }
    }

    /**
     * Attaches the lesson view each time the fragment resumes. The id-less click binding also
     * calls this method when the root view is clicked.
     */
    @Override
    @OnClick
    public void onResume() {
        super.onResume();

        LessonPresenter presenter = getPresenter();
        if (null != presenter) {
            presenter.takeView(lessonView);
        }


    }

    /**
     * Detaches the view and pauses every player before super.onPause. The pause stream is
     * subscribed without a lifecycle binding.
     */
    @Override
    public void onPause() {
        final LessonPresenter presenter = getPresenter();
        if (null != presenter) {
            presenter.dropView(lessonView);
            presenter.pauseAll().subscribe(state -> {}, RxUtils.silentError());
        }

        super.onPause();
    }



    /**
     * Recomputes the interrupt UI on each lesson state. The video is hidden first and shown again
     * only for a video interrupt in EXPLAIN mode. A question interrupt that has paused the lesson
     * switches the presenter to REVIEW at that question and selects the review tab.
     */
    private void onLessonStateChanged(@NonNull LessonState state) {

        LessonPresenter presenter = getPresenter();
        if( null != presenter ) {

            Lesson.Interrupt currentInterrupt = presenter.getCurrentInterrupt();
            interruptVideoView.setVisibility(View.GONE);
            if (null != currentInterrupt) {
                if (currentInterrupt.getType() == InterruptType.VIDEO) {
                    if (LessonMode.EXPLAIN == presenter.getLessonMode()) {
                        interruptVideoView.setVisibility(View.VISIBLE);
                    }
                }else if( InterruptType.QUESTION == currentInterrupt.getType() ) {
                    if (LessonState.PAUSED == state) {
                        presenter.setLessonMode(LessonMode.REVIEW);
                        presenter.setQuestionIndex(currentInterrupt.getQuestionIndex());
                        tabSubject.onNext(1);

                    }
                }
            }

        }
    }

    /**
     * Reached by a double tap on the slides, meaning a tap count of 2. It records whether the
     * lesson was STARTED or in INTERRUPT, pauses everything, and then shows the current slide's
     * link in a zoom dialog. On dismiss the presenter restarts only if it had been playing.
     * Nothing happens when no slide exists at the current index.
     */
    void presentZoomableImageDialog() {
        final LessonPresenter presenter = getPresenter();
        if (null != presenter) {
            final LessonState state = presenter.getState();
            final boolean shouldResume = LessonState.STARTED == state || LessonState.INTERRUPT == state;

            final Slide slide = presenter.getSlide(slideView.getSlideIndex());
            if (null != slide) {
                // take(1) limits this to the first pause emission, so only one dialog opens per
                // double tap.
                presenter.pauseAll() //
                        .take(1) //
                        .observeOn(AndroidSchedulers.mainThread()) //
                        .subscribe(pair -> {
                            final ZoomImageDialog dialog = ZoomImageDialog.newInstance(slide.getLink());
                            dialog.setDismissAction( () -> {
                                if( shouldResume ) {
                                    presenter.start() //
                                            .take(1) //
                                            .subscribe(s -> {}, RxUtils.silentError());
                                }
                            });
                            dialog.show(LessonFragment.this.getFragmentManager(), ZoomImageDialog.class.getSimpleName());
                        }, RxUtils.silentError());
            }
        }
    }

    /**
     * Used when the explain tab is selected. The interrupt video is shown only when the current
     * interrupt is a video, and unlike onLessonStateChanged the lesson mode is not checked.
     */
    private void configUIVisibilityForExplain() {

        final LessonPresenter presenter = getPresenter();
        if (null != presenter) {

            Lesson.Interrupt currentInterrupt = presenter.getCurrentInterrupt();
            interruptVideoView.setVisibility(View.GONE);

            if (null != currentInterrupt) {

                if( currentInterrupt.isVideo() ) {
                    interruptVideoView.setVisibility(View.VISIBLE);
                }
            }

        }
    }



    /**
     * Subtitles are ignored in this fragment.
     */
    @Override
    public void setSubtitles(@NonNull List<? extends Subtitle> subtitles) {

    }

    // 根据tab选项切换课程讲解、或者课程复习
    private void onTabChanged(int tabIndex) {

        // Returns early without a presenter. Otherwise it rewrites the token in this fragment's
        // own arguments bundle, gives that bundle to a new child page and replaces the container's
        // content. It then sets the lesson mode and posts the matching TabChanged event to both
        // the Rx bus and the default EventBus.
        final LessonPresenter presenter = getPresenter();
        if (null == presenter) return;

        Fragment subfragment = createFragment(tabIndex);
        Bundle bundle = getArguments();
        bundle.putString("lesson_controller_token", this.getPresenter().getToken());
        subfragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.explain_and_review_container, subfragment).commit();

        //bus ==> tab changed
        TabChanged tabChanged;
        // Mode and event type follow the same split as createFragment: index 0 means explain, and
        // every other index means review.
        if( tabIndex == 0) {
            presenter.setLessonMode(LessonMode.EXPLAIN);
            tabChanged = TabChanged.create(TabType.LESSON_EXPLAIN,  presenter.getToken());
        } else {
            presenter.setLessonMode(LessonMode.REVIEW);
            tabChanged = TabChanged.create(TabType.LESSON_REVIEW, presenter.getToken());
        }
        getRxBus().post(tabChanged);
        EventBus.getDefault().post(tabChanged);
    }

    /**
     * Builds a new child page for each call: index 0 gives the explain page and any other index
     * gives the review page.
     */
    @NonNull
    Fragment createFragment(  int tabIndex ) {
        if( tabIndex == 0) {
            return LessonExplainFragment.Companion.newInstance();
        } else {
            return LessonReviewFragment.newInstance();
        }
    }


}
