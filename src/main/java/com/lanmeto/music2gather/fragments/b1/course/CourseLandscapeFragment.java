/*
 * Shows a course introduction in landscape layout, driving the cover, video, slide and control-bar
 * widgets it inherits from LandscapeFragment through a course presenter. The anonymous CourseView
 * is attached to the presenter in onResume and detached in onPause, so presenter updates such as
 * cover, position, duration and state reach the widgets only while the fragment is resumed. In the
 * other direction, onViewCreated subscribes to the control bar's play, stop and seek events and
 * forwards each one to the presenter for the life of the view. The overridden gesture hooks route
 * video taps and seeks the same way. Errors on all these streams go to a silent error handler.
 */
package com.lanmeto.music2gather.fragments.b1.course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;

import com.lanmeto.music2gather.controller.CoursePresenter;
import com.lanmeto.music2gather.fragments.b1.LandscapeFragment;
import com.lanmeto.music2gather.helper.FadeAnimationHelper;
import com.lanmeto.music2gather.options.DeviceOrientation;
import com.lanmeto.music2gather.options.IntroType;
import com.lanmeto.music2gather.options.MediaState;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.view.CourseView;
import com.lanmeto.music2gather.view.DefaultCourseView;
import com.bumptech.glide.Glide;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Introduction fragment
 */
public class CourseLandscapeFragment extends LandscapeFragment {

    /**
     * Callback view handed to the presenter. Its methods write into inherited widget fields, so it
     * is attached only in onResume, which runs after onViewCreated.
     */
    @NonNull
    private final CourseView landscapeView = new DefaultCourseView() {

        @Override
        public void setCover(@NonNull String cover) {
            // The cover link is loaded into the still image and also given to the video view as
            // its thumbnail, so one cover update changes both displays.
            Glide.with(CourseLandscapeFragment.this.getContext())
                    .load(cover)
                    .into( coverImageView );
            videoView.setThumbnail(cover);
        }

        @Override
        public void setIntroPosition(int positionMS) {
            mediaControlBar.setPosition(positionMS);
        }

        @Override
        public void setIntroDuration(int durationMS) {
            // The duration goes to both the control bar and the video view, keeping the two in
            // step.
            mediaControlBar.setDuration(durationMS);
            videoView.setDuration(durationMS);
        }

        @Override
        public void setIntroState(@NonNull MediaState state) {
            // The media state is converted to the control bar's own state type before it is
            // applied.
            mediaControlBar.setState(state.toControlBarState());
        }

        @NonNull
        @Override
        public DeviceOrientation supportOrientation() {
            return DeviceOrientation.LANDSCAPE;
        }

        // Every intro widget is hidden first so that switching types leaves no stale view showing.
        // Slides and video use INVISIBLE rather than GONE, so they keep their space in the layout.
        // Any type other than the three checked below leaves everything hidden.
        @UiThread
        @Override
        public void setIntroType(@NonNull IntroType type) {
            //reset all
            lessonControlBar.setVisibility(View.GONE);
            mediaControlBar.setVisibility(View.GONE);
            coverContainer.setVisibility(View.GONE);
            slideView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.INVISIBLE);

            // COVER_ONLY shows just the cover. COVER_AND_AUDIO adds the media control bar. VIDEO
            // shows only the video view.
            if (IntroType.COVER_ONLY == type) {
                coverContainer.setVisibility(View.VISIBLE);
            } else if (IntroType.COVER_AND_AUDIO == type) {
                coverContainer.setVisibility(View.VISIBLE);
                mediaControlBar.setVisibility(View.VISIBLE);
            } else if (IntroType.VIDEO == type) {
                videoView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void setPlayer(@Nullable RxMediaPlayer player) {
            // A non-null player is attached to the video view. Null detaches whatever player the
            // view holds.
            if (null != player) {
                videoView.takePlayer(player);
            } else {
                videoView.dropPlayer();
            }
        }
        // Charity status has no effect in this layout.
        @Override
        public void setCharity(boolean isCharity) {

        }


    };

    /**
     * Created in onViewCreated around the media control bar. onSingleTapConfirmed relies on that
     * having run.
     */
    private FadeAnimationHelper fadeAnimationHelper;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fadeAnimationHelper = new FadeAnimationHelper(mediaControlBar);

        //intro display
        lessonControlBar.setVisibility(View.GONE);

        //sync UIs to presenter
        final CoursePresenter presenter = getCoursePresenter();
        // The control bar is told that intro playback does not loop before any of its events are
        // wired.
        mediaControlBar.setLooping(false);
        // Without a presenter none of the control-bar events are wired, so the bar's buttons do
        // nothing here.
        if (null != presenter) {
            // Each play toggle is flat-mapped onto the presenter's toggle stream. The resulting
            // state is discarded, errors go to the silent handler, and bindToLifecycle ends the
            // subscription with the view.
            mediaControlBar.didTogglePlay() //
                    .compose(bindToLifecycle()) //
                    .flatMap(nil -> presenter.toggleIntroduction()) // toggle intro
                    .subscribe(state -> {
                    }, RxUtils.silentError());

            mediaControlBar.didClickStop() //
                    .compose(bindToLifecycle()) //
                    .flatMap(nil -> presenter.stopIntroduction()) // stop intro
                    .subscribe(state -> {
                    }, RxUtils.silentError());

            // Seeker positions are passed unchanged to the presenter's user-seek method.
            mediaControlBar.didMoveSeeker() //
                    .compose(bindToLifecycle()) //
                    .flatMap(position -> presenter.seekIntroductionByUser(position)) //
                    .subscribe(state -> {
                    }, RxUtils.silentError());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with dropView in onPause, so presenter callbacks stop while the fragment is not
        // resumed.
        final CoursePresenter presenter = getCoursePresenter();
        if (null != presenter) {
            presenter.takeView(landscapeView);
        }
    }

    @Override
    public void onPause() {
        // The view is dropped before calling super, mirroring onResume, where it is taken after
        // super.
        final CoursePresenter presenter = getCoursePresenter();
        if (null != presenter) {
            presenter.dropView(landscapeView);
        }
        super.onPause();
    }

    /**
     * The base class's video pause/play gesture toggles the introduction, just as the control-bar
     * play button does.
     */
    @Override
    protected void onToggleVideoPausePlay(Void nil) {
        final CoursePresenter presenter = getCoursePresenter();
        if (null != presenter) {
            presenter.toggleIntroduction()
                    .compose(bindToLifecycle())
                    .subscribe(state -> {
                    }, RxUtils.silentError());
        }
    }


    /**
     * Zoom changes are ignored for the introduction.
     */
    @Override
    protected void onZoomChanged(int intValue) {

    }

    @Override
    protected void onSingleTapConfirmed(Void nil) {
        // A confirmed single tap fades the media control bar in or out.
        fadeAnimationHelper.toggle();
    }

    @Override
    protected void onSeekVideoTimePosition(int position) {
        // Video seek gestures reach the same presenter method as the control-bar seeker. Here,
        // unlike that path, the result is observed on the main thread.
        final CoursePresenter presenter = getCoursePresenter();
        if (null != presenter) {
            presenter.seekIntroductionByUser(position)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(state -> {
                    }, RxUtils.silentError());
        }
    }



}
