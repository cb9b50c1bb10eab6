/*
 * Base for the landscape full-screen lesson and course screens. newInstance picks the concrete
 * subclass from the presenter type and records FSReason.USER as the reason. onCreateView inflates
 * the landscape layout, binds its views and injects dependencies, then wires slide-view and
 * video-view events to abstract handlers that subclasses implement. The video view's full-screen
 * button switches the activity to portrait, and every stream is bound to the fragment lifecycle.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.fragments.b1.course.CourseLandscapeFragment;
import com.lanmeto.music2gather.fragments.b1.lesson.LessonLandscapeFragment;
import com.lanmeto.music2gather.options.FSReason;
import com.lanmeto.music2gather.options.PresenterType;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.IntVideoView;
import com.lanmeto.music2gather.ui.LandSlideView;
import com.lanmeto.music2gather.ui.LessonControlBar;
import com.lanmeto.music2gather.ui.MediaControlBar;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public abstract class LandscapeFragment extends FSFragment {
    @BindView(R.id.slide_view)
    protected LandSlideView slideView;
    @BindView(R.id.coverContainer)
    protected View coverContainer;
    @BindView(R.id.image_view)
    protected ImageView coverImageView;
    @BindView(R.id.lesson_controller)
    protected LessonControlBar lessonControlBar;
    @BindView(R.id.int_audio_controller)
    protected MediaControlBar mediaControlBar;
    @BindView(R.id.interrupt_video_view)
    protected IntVideoView videoView;
    @BindView(R.id.lesson_container)
    protected View lessonContainer;

    /**
     * Labels this video view apart from other IntVideoView instances; it is applied to the view in
     * onCreateView.
     */
    private final static String VIDEO_VIEW_NAME = IntVideoView.class.getSimpleName() + "(Land)";

    public static LandscapeFragment newInstance(PresenterType type) {
        // Only COURSE yields a CourseLandscapeFragment. Any other value, including null, gives a
        // LessonLandscapeFragment, since the constant sits on the left of ==.
        LandscapeFragment fragment = (PresenterType.COURSE == type) ?
                new CourseLandscapeFragment() : new LessonLandscapeFragment();
        // pass arguments to bundle
        Bundle arguments = new Bundle();
        // Stored as an int code under the key fs_type, so a reader must use getInt with the same
        // key.
        arguments.putInt("fs_type", FSReason.USER.code);
        fragment.setArguments(arguments);
        return fragment;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_landscape_full_screen, container, false);
        ButterKnife.bind(this, root);
        // Injection runs here, after binding, so the injected members are set only once the view
        // has been created.
        M2GApp.getInstance().getAppComponent().inject(this);
        videoView.setName(VIDEO_VIEW_NAME);
        videoView.setFullscreenIcon(1);

        // debounce lets a tap through only after 500 ms with no further tap. Taps at 0 ms and 300
        // ms give one event, the second, at about 800 ms. Events are then moved to the main
        // thread, because debounce emits on a timer thread.
        slideView.getSingleTapConfirmed().compose(bindToLifecycle())
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSingleTapConfirmed, RxUtils.<Throwable>silentError());
        slideView.getZoomObs().compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onZoomChanged, RxUtils.<Throwable>silentError());
        // Tapping the video's full-screen button requests portrait orientation for the whole
        // activity.
        videoView.tapFullscreen().compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(__ ->
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // These two streams are not moved to the main thread, so the subclass handlers run on
        // whatever thread the video view emits on.
        videoView.didTogglePausePlay().compose(bindToLifecycle())
                .subscribe(this::onToggleVideoPausePlay, RxUtils.<Throwable>silentError());
        videoView.didMoveSeeker().compose(bindToLifecycle())
                .subscribe(this::onSeekVideoTimePosition, RxUtils.<Throwable>silentError());
        return root;
    }
    protected abstract void onZoomChanged(int zoom);
    protected abstract void onSingleTapConfirmed(Void __);
    protected abstract void onToggleVideoPausePlay(@SuppressWarnings("unused")
                                                   Void __);
    protected abstract void onSeekVideoTimePosition(int ms);
}
