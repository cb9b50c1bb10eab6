/*
 * Hosts a course screen whose tab bar (intro, listen, practice, review) swaps child fragments into
 * one container, and shows a slide view, a cover image or a video above them depending on the
 * presenter's mode. Tab clicks go through onMiddleTabClicked, which may ask for a purchase on
 * locked tabs, and then to TabManager.setPageIndex. That method replaces the child fragment, sets
 * the presenter's mode and posts a TabChanged event on the bus. Subscriptions made in
 * subscribeTabChanges answer mode changes by switching which view is visible, and answer
 * TabChanged events by pausing or stopping media that belongs to other tabs. The presenter pushes
 * state back through courseView, which is attached in onResume and detached in onPause after all
 * media is paused.
 */
package com.lanmeto.music2gather.fragments.b1.course;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.B1DetailActivity;
import com.lanmeto.music2gather.controller.CoursePresenter;
import com.lanmeto.music2gather.data.api.model.AbstractProduct;
import com.lanmeto.music2gather.data.api.model.Slide;
import com.lanmeto.music2gather.data.event.TabChanged;
import com.lanmeto.music2gather.fragments.ZoomImageDialog;
import com.lanmeto.music2gather.fragments.b1.B1Fragment;
import com.lanmeto.music2gather.helper.SimpleTabSelectedListener;
import com.lanmeto.music2gather.helper.Slides;
import com.lanmeto.music2gather.options.B1Mode;
import com.lanmeto.music2gather.options.DeviceOrientation;
import com.lanmeto.music2gather.options.IntroType;
import com.lanmeto.music2gather.options.MediaState;
import com.lanmeto.music2gather.options.PageTurn;
import com.lanmeto.music2gather.options.PracticeState;
import com.lanmeto.music2gather.options.TabType;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.B1TabView;
import com.lanmeto.music2gather.ui.IntVideoView;
import com.lanmeto.music2gather.ui.SlideView;
import com.lanmeto.music2gather.view.CourseView;
import com.lanmeto.music2gather.view.DefaultCourseView;
import com.bumptech.glide.Glide;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class CourseFragment extends B1Fragment {
    @BindView(R.id.slide_view)
    SlideView slideView;

    @BindView(R.id.coverContainer)
    View coverContainer;

    @BindView(R.id.cover)
    ImageView coverView;

    @BindView(R.id.charityBadge)
    View charityBadge;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.tab_layout_container)
    View tabLayoutContainer;

    @BindView(R.id.open_score)
    ImageButton openSheetButton;

    @BindView(R.id.video_view)
    IntVideoView videoView;

    @NonNull
    public static CourseFragment newInstance(@Nullable final Integer storeId) {
        final Bundle bundle = new Bundle();
        if (storeId != null) {
            bundle.putInt("store_id", storeId);
        }
        final CourseFragment fragment = new CourseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Maps a tab position to a child fragment and a presenter mode. Tab clicks reach it through
     * the click listener set in createCustomTab and onMiddleTabClicked, and onCreateView uses it
     * to open page 0.
     */
    @NonNull
    private TabManager tabManager = new TabManager();

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_course, container, false);
        ButterKnife.bind(this, view);
        slideView.setTopCropped(true);
        // Only taps reported with the value 2 get through to onCoverTapped, which checks the same
        // value again before acting.
        slideView.didTaps().compose(this.bindToLifecycle())
                .filter(tab -> tab == 2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCoverTapped, RxUtils.silentError());
        // Runs before the first setPageIndex call near the end of this method, so the mode
        // subscription and the TabChanged subscriptions already exist when that call sets the mode
        // and posts its event.
        subscribeTabChanges();
        videoView.setFullscreenIcon(0);
        final CoursePresenter coursePresenter = getCoursePresenter();
        if (coursePresenter != null) {
            // With practice enabled, four tabs are built. Otherwise the tab bar and the score
            // button are hidden and only the intro fragment is placed in the container.
            if (coursePresenter.isPracticeEnabled()) {
                tabLayoutContainer.setVisibility(View.VISIBLE);
                final String[] titles = {getString(R.string.b1_intro)
                        , getString(R.string.b1_listen)
                        , getString(R.string.b1_practice)
                        , getString(R.string.b1_review)};
                // Sheet courses rename the second tab; its lock state stays unchanged.
                if (coursePresenter.isSheet()) {
                    titles[1] = getString(R.string.sheet);
                }
                for (int i = 0; i < titles.length; i++) {
                    final boolean locked;
                    // Only positions 2 and 3 (practice and review) can start locked, and they
                    // follow the presenter's content lock. Intro and listen always start unlocked.
                    if (i > 1) {
                        locked = coursePresenter.isContentLocked();
                    } else {
                        locked = false;
                    }
                    createCustomTab(titles[i], locked);
                }
            } else {
                openSheetButton.setVisibility(View.GONE);
                tabLayoutContainer.setVisibility(View.GONE);
                // Uses the same container id that TabManager.setPageIndex replaces into.
                getChildFragmentManager().beginTransaction()
                        .replace(android.support.design.R.id.container, new CourseIntroFragment())
                        .commit();
            }
        }
        videoView.didTogglePausePlay().compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onToggleVideoPausePlay, RxUtils.silentError());
        // A fullscreen tap forces the host activity into landscape. Errors here are printed and
        // logged instead of being silenced.
        videoView.tapFullscreen()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }, e -> {
                    e.printStackTrace();
                    Timber.e(e.toString());
                });
        // Seek positions from the video view go to the presenter unchanged, as a seek made by the
        // user.
        videoView.didMoveSeeker().compose(bindToLifecycle())
                .subscribe(this::onSeekIntroductionTimePosition, RxUtils.silentError());
        // Starts on the intro page: the intro fragment replaces the container content, the mode
        // becomes INTRODUCTION and an INTRO TabChanged event is posted. Through
        // subscribeTabChanges, that event pauses listening and stops practice but leaves the intro
        // alone.
        tabManager.setPageIndex(0);
        // Page-turn events from the bus move the slide view back or forward by one slide. PREV is
        // matched by object identity and NEXT by its code.
        getRxBus().subscribe(PageTurn.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pageTurn -> {
                    if (PageTurn.Companion.getPREV() == pageTurn) {
                        Timber.v("PREV...");
                        slideView.toPrev();
                    } else if (PageTurn.Companion.getNEXT().getCode() == pageTurn.getCode()) {
                        Timber.v("NEXT...");
                        slideView.toNext();
                    }
                });
        return view;
    }

    /**
     * Adds a tab backed by a B1TabView, with its lock icon preset. The tab is stored in the tag of
     * the custom view's parent, so the shared click listener can tell which tab was clicked.
     */
    private void createCustomTab(@NonNull final String title, final boolean locked) {
        final TabLayout.Tab tab = tabLayout.newTab();
        final B1TabView view = new B1TabView.Middle(getContext());
        view.setText(title);
        view.setLocked(locked);
        tab.setCustomView(view);
        tabLayout.addTab(tab);
        // The parent exists only after addTab has attached the custom view, which is why this step
        // comes after addTab.
        if (tab.getCustomView() != null) {
            final View parent = (View) tab.getCustomView().getParent();
            parent.setTag(R.id.tag, tab);
            parent.setOnClickListener(v -> {
                // The tab that was selected before this click is read here and passed on, so a
                // refused purchase can select it again.
                final int index = tabLayout.getSelectedTabPosition();
                final TabLayout.Tab currentTab = tabLayout.getTabAt(index);
                final TabLayout.Tab child = (TabLayout.Tab) v.getTag(R.id.tag);
                if (currentTab != null) {
                    onMiddleTabClicked(currentTab, child);
                }
            });
        }
    }

    /**
     * Practice (2) or review (3) while content is locked does not switch pages; it asks the host
     * activity to confirm a purchase of its product. The host must be a B1DetailActivity, or the
     * cast throws. Every other case hands the clicked tab to tabManager. Example: clicking
     * position 3 with content unlocked calls setPageIndex(3), which enters REVIEW mode and posts a
     * REVIEW event.
     */
    private void onMiddleTabClicked(@NonNull final TabLayout.Tab current, final TabLayout.Tab child) {
        final CoursePresenter coursePresenter = this.getCoursePresenter();
        if (coursePresenter == null) {
            return;
        }
        final int position = child.getPosition();
        Timber.v("onMiddleTabClicked:%d", position);
        if (position == 2 || position == 3) {
            if (coursePresenter.isContentLocked()) {
                final B1DetailActivity activity = (B1DetailActivity) getActivity();
                if (activity != null) {
                    final AbstractProduct acb = activity.getAbstractProduct();
                    if (acb != null) {
                        // The callback selects again the tab that was current before the click.
                        // Nothing happens when the activity has no product.
                        activity.confirmPurchase(acb, () -> {
                            current.select();
                            return null;
                        });
                    }
                }
            } else {
                tabManager.onTabSelected(child);
            }
        } else {
            tabManager.onTabSelected(child);
        }
    }

    /**
     * Play/pause on the intro video goes to the presenter. The returned state is ignored and
     * errors are silenced.
     */
    private void onToggleVideoPausePlay(final Void ignored) {
        final CoursePresenter coursePresenter = this.getCoursePresenter();
        if (coursePresenter == null) {
            return;
        }
        coursePresenter.toggleIntroduction()
                .compose(this.bindToLifecycle())
                .subscribe(state -> {
                }, RxUtils.silentError());
    }

    private void onSeekIntroductionTimePosition(final int factor) {
        final CoursePresenter coursePresenter = this.getCoursePresenter();
        if (coursePresenter == null) {
            return;
        }
        // Emissions are ignored; the subscription only runs the seek, and errors are dropped.
        coursePresenter.seekIntroductionByUser(factor)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                }, RxUtils.silentError());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        final CoursePresenter coursePresenter = getCoursePresenter();
        if (coursePresenter != null) {
            // Attaching courseView lets the presenter push its state into this fragment's views.
            // It pairs with dropView in onPause.
            coursePresenter.takeView(courseView);
        }
    }

    @Override
    public void onPause() {
        // All media is paused before the view is detached, and super.onPause is called last.
        // Without a presenter nothing is paused.
        final CoursePresenter coursePresenter = getCoursePresenter();
        if (coursePresenter != null) {
            coursePresenter.pauseAll()
                    .compose(this.bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(v -> {
                    }, RxUtils.silentError());
            coursePresenter.dropView(courseView);
        }
        super.onPause();
    }


    /**
     * Opens the full-screen fragment that matches the current mode. INTRODUCTION opens nothing,
     * and subscribeTabChanges hides this button in that mode.
     */
    @OnClick(R.id.open_score)
    void onOpenScore() {
        final CoursePresenter coursePresenter = getCoursePresenter();
        if (coursePresenter != null) {
            final B1Mode mode = coursePresenter.getMode();
            final B1DetailActivity activity = (B1DetailActivity) getActivity();
            if (activity != null) {
                if (B1Mode.LISTEN == mode) {
                    activity.openFSFragment(new FSCourseListenFragment());
                } else if (B1Mode.PRACTICE == mode) {
                    activity.openFSFragment(new FSCoursePracticeFragment());
                } else if (B1Mode.REVIEW == mode) {
                    activity.openFSFragment(new FSCourseReviewFragment());
                }
            }
        }
    }

    /**
     * In LISTEN mode with playback STARTED, listening is paused first and the dialog is told to
     * resume on dismiss. Any other listen state, and PRACTICE mode, open the dialog without
     * resuming. Intro and review taps do nothing. The slide is looked up by the slide view's
     * current index, and a null slide is ignored.
     */
    private void onCoverTapped(final int tab) {
        final CoursePresenter coursePresenter = getCoursePresenter();
        if (tab != 2 || coursePresenter == null) {
            return;
        }
        final B1Mode mode = coursePresenter.getMode();
        if (B1Mode.LISTEN == mode) {
            final MediaState state = coursePresenter.getListenState();
            final Slide slide = coursePresenter.getSlide(this.slideView.getSlideIndex());
            if (slide != null) {
                if (MediaState.STARTED == state) {
                    coursePresenter.pauseListen()
                            .compose(this.bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(pausedState -> presentZoomableImageDialog(slide.getLink(), true),
                                    RxUtils.silentError());
                } else {
                    presentZoomableImageDialog(slide.getLink(), false);
                }
            }
        } else if (B1Mode.PRACTICE == mode) {
            final Slide slide = coursePresenter.getSlide(this.slideView.getSlideIndex());
            if (slide != null) {
                presentZoomableImageDialog(slide.getLink(), false);
            }
        }
    }

    /**
     * Shows nothing unless both the presenter and a fragment manager exist. When needResumeListen
     * is true, dismissing the dialog calls toggleListen, which toggles listening again after the
     * pause made in onCoverTapped.
     */
    private void presentZoomableImageDialog(@NonNull final String link, final boolean needResumeListen) {
        final CoursePresenter coursePresenter = getCoursePresenter();
        final FragmentManager fm = getFragmentManager();
        if (coursePresenter != null && fm != null) {
            final ZoomImageDialog dialog = ZoomImageDialog.newInstance(link);
            dialog.setDismissAction(() -> {
                if (needResumeListen) {
                    coursePresenter.toggleListen()
                            .compose(CourseFragment.this.bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(state -> {
                            }, RxUtils.silentError());
                }
            });
            dialog.show(getFragmentManager(), ZoomImageDialog.class.getSimpleName());
        }
    }

    /**
     * Does nothing without a presenter. Every emission from the three TabChanged subscriptions is
     * ignored and errors are silenced. Each of the three stops media that does not belong to the
     * new tab: pauseListen for anything but LISTEN, pauseIntro for anything but INTRO, and
     * stopPractice for anything but PRACTICE. Example: switching to PRACTICE pauses listening and
     * the intro but leaves practice running.
     */
    private void subscribeTabChanges() {
        final CoursePresenter coursePresenter = getCoursePresenter();
        if (coursePresenter == null) {
            return;
        }
        coursePresenter.modeChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(mode -> {
                    // All three areas are hidden first, so afterwards only the slides, the cover
                    // or the video is visible.
                    slideView.setVisibility(View.INVISIBLE);
                    coverContainer.setVisibility(View.INVISIBLE);
                    videoView.setVisibility(View.INVISIBLE);
                    if (mode != B1Mode.INTRODUCTION) {
                        openSheetButton.setVisibility(View.VISIBLE);
                        slideView.setVisibility(View.VISIBLE);
                    } else {
                        openSheetButton.setVisibility(View.GONE);
                        // In introduction mode the intro type decides the view: VIDEO shows the
                        // video player, and any other type shows the cover.
                        final IntroType type = coursePresenter.getIntroType();
                        if (IntroType.VIDEO == type) {
                            videoView.setVisibility(View.VISIBLE);
                        } else {
                            coverContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
        getRxBus().subscribe(TabChanged.class)
                .map(tab -> tab.type)
                .compose(this.bindToLifecycle())
                .filter(type -> TabType.LISTEN != type)
                .flatMap(type -> coursePresenter.pauseListen())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                }, RxUtils.silentError());
        getRxBus().subscribe(TabChanged.class)
                .map(tab -> tab.type)
                .compose(this.bindToLifecycle())
                .filter(type -> TabType.INTRO != type)
                .flatMap(type -> coursePresenter.pauseIntro())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                }, RxUtils.silentError());
        getRxBus().subscribe(TabChanged.class)
                .map(tab -> tab.type)
                .filter(type -> TabType.PRACTICE != type)
                .flatMap(type -> coursePresenter.stopPractice())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(state -> {
                }, RxUtils.silentError());
    }

    /**
     * Receives state from the presenter between onResume and onPause. It writes straight into the
     * bound views, so it must not be attached while the view is unbound.
     */
    @NonNull
    private CourseView courseView = new DefaultCourseView() {
        @Override
        public void setIntroDuration(final int duration) {
            final CoursePresenter coursePresenter = getCoursePresenter();
            if (coursePresenter != null) {
                // The duration is applied only to video intros; cover intros ignore it.
                if (IntroType.VIDEO == coursePresenter.getIntroType()) {
                    videoView.setDuration(duration);
                }
            }
        }

        @Override
        public void setIntroType(@NonNull final IntroType type) {
            final CoursePresenter coursePresenter = getCoursePresenter();
            // Acts only in introduction mode; in other modes the slides stay in front and this
            // call changes nothing.
            if (coursePresenter != null && coursePresenter.getMode() == B1Mode.INTRODUCTION) {
                videoView.setVisibility(View.GONE);
                coverContainer.setVisibility(View.GONE);
                if (IntroType.VIDEO == type) {
                    videoView.setVisibility(View.VISIBLE);
                } else {
                    coverContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void setPlayer(@Nullable final RxMediaPlayer player) {
            // A null player detaches the current one from the video view.
            if (player != null) {
                videoView.takePlayer(player);
            } else {
                videoView.dropPlayer();
            }
        }

        @NonNull
        @Override
        public DeviceOrientation supportOrientation() {
            return DeviceOrientation.PORTRAIT;
        }

        @Override
        public void setSlideIndex(final int index) {
            slideView.setCurrentSlideIndex(index);
        }

        @Override
        public void setSlideLocked(final boolean locked) {
            slideView.setLocked(locked);
        }

        @Override
        public void setCover(@NonNull final String url) {
            Timber.v("封面：%s", url);
            // The same cover URL loads into the cover image and also becomes the video thumbnail.
            Glide.with(CourseFragment.this).load(url).into(coverView);
            videoView.setThumbnail(url);
        }

        @Override
        public void setSheets(@NonNull final List<? extends Slide> sheets) {
            for (Slide slide : sheets) {
                Timber.v("Sheet:%s", slide.getLink());
            }
            // The index resets to 0 only when setImageLinks reports a change, so sending the same
            // sheets again keeps the current page.
            final boolean changed = slideView.setImageLinks(Slides.toLinks(sheets));
            if (changed) {
                slideView.setCurrentSlideIndex(0);
            }
        }

        @Override
        public void setContentLocked(final boolean locked) {
            // practice and review tabs
            for (final int tab : new int[]{2, 3}) {
                final TabLayout.Tab t = tabLayout.getTabAt(tab);
                if (t != null) {
                    final View tab_view = t.getCustomView();
                    if (tab_view != null) {
                        if (locked) {
                            tab_view.findViewById(R.id.lock_icon).setVisibility(View.VISIBLE);
                        } else {
                            tab_view.findViewById(R.id.lock_icon).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        @Override
        public void setCharity(final boolean charity) {
            if (charity) {
                charityBadge.setVisibility(View.VISIBLE);
            } else {
                charityBadge.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Also extends a tab-selected listener, so selecting a tab switches pages the same way a click
     * routed through onMiddleTabClicked does.
     */
    private class TabManager extends SimpleTabSelectedListener {
        void setPageIndex(final int page) {
            final CoursePresenter coursePresenter = getCoursePresenter();
            if (coursePresenter == null) {
                return;
            }
            // The child receives this fragment's own arguments, so the store id set in newInstance
            // reaches every page.
            final Fragment fragment = createFragment(page);
            fragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction()
                    .replace(android.support.design.R.id.container, fragment)
                    .commit();
            TabChanged tab;
            // Page 0 maps to intro, 1 to listen and 2 to practice; any other value, including
            // negative ones, maps to review. The mode is set before the event is posted.
            if (page == 0) {
                coursePresenter.setMode(B1Mode.INTRODUCTION);
                tab = TabChanged.create(TabType.INTRO);
            } else if (page == 1) {
                coursePresenter.setMode(B1Mode.LISTEN);
                tab = TabChanged.create(TabType.LISTEN);
            } else if (page == 2) {
                coursePresenter.setMode(B1Mode.PRACTICE);
                tab = TabChanged.create(TabType.PRACTICE);
            } else {
                coursePresenter.setMode(B1Mode.REVIEW);
                tab = TabChanged.create(TabType.REVIEW);
            }
            // Subscribers in subscribeTabChanges react to this event by pausing or stopping media
            // from the other tabs.
            getRxBus().post(tab);
        }

        @NonNull
        Fragment createFragment(final int page) {
            // Only the intro fragment is given the store id directly. Any page other than 0, 1 or
            // 2 produces the review fragment, matching setPageIndex.
            if (page == 0) {
                return CourseIntroFragment.newInstance(getStoreId());
            } else if (page == 1) {
                return CourseListenFragment.newInstance();
            } else if (page == 2) {
                return CoursePracticeFragment.newInstance();
            } else {
                return CourseReviewFragment.newInstance();
            }
        }

        @Override
        public void onTabSelected(@NonNull TabLayout.Tab tab) {
            setPageIndex(tab.getPosition());
        }
    }
}
