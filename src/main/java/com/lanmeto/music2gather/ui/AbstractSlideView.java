/*
 * Shows a swipeable image pager with a page indicator that is visible only while swiping is
 * unlocked and at least one image link is set. setLocked and setImageLinks feed two subjects.
 * Between attach and detach, a combined subscription turns them into indicator visibility on the
 * main thread. Subclasses supply the slide count and image views and push taps into tapSubject.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.rd.PageIndicatorView;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public abstract class AbstractSlideView extends FrameLayout {
    @Nullable private CompositeSubscription subscriptions;
    protected final PublishSubject<Integer> tapSubject = PublishSubject.create();

    @BindColor(R.color.grey_d8) int grayColor;
    @BindColor(R.color.key_blue) int blueColor;

    @BindView(R.id.image_view_pager) protected M2GViewPager imageViewPager;
    @BindView(R.id.indicator) protected PageIndicatorView imageIndicator;

    /**
     * Both subjects start with a value, so the combined stream emits on subscribe and the
     * indicator stays hidden until a non-empty link list arrives.
     */
    private final BehaviorSubject<Boolean> swipeLockSubject = BehaviorSubject.create(false);
    private final BehaviorSubject<Integer> slideCountSubject = BehaviorSubject.create(0);

    public AbstractSlideView(@NonNull Context context) { this(context,null); }
    public AbstractSlideView(@NonNull Context context, @Nullable AttributeSet attrs) { this(context, attrs, 0); }
    public AbstractSlideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflate must come first, because binding looks up the pager and indicator among these
        // children and also fills the colors used below.
        inflate(context, R.layout.view_slide, this);
        ButterKnife.bind(this);

        imageIndicator.setSelectedColor(blueColor);
        imageIndicator.setUnselectedColor(grayColor);
        imageIndicator.setViewPager(imageViewPager);
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) return;

        subscriptions = new CompositeSubscription();

        // True only when unlocked with a positive count: 3 slides unlocked gives VISIBLE, while 0
        // slides or a lock gives INVISIBLE. distinctUntilChanged skips repeats such as a second
        // setLocked(false).
        final Subscription s = Observable.combineLatest(
            swipeLockSubject.distinctUntilChanged(),
            slideCountSubject.distinctUntilChanged(),
            (isLocked, slideCount) -> !isLocked && slideCount > 0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(displayIndicator -> {
                if (displayIndicator) imageIndicator.setVisibility(VISIBLE);
                else imageIndicator.setVisibility(INVISIBLE);
            });
        subscriptions.add(s);
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // There is nothing to end if attach never created the subscriptions.
        if (isInEditMode() || subscriptions == null) return;
        subscriptions.unsubscribe();
        subscriptions = null;
    }

    public int getSlideIndex() {
        return imageViewPager.getCurrentItem();
    }

    public void toPrev() {
        int target = Math.max(getSlideIndex() - 1, 0);
        setCurrentSlideIndex(target);
    }

    public void toNext() {
        // Clamped at the last slide: with 3 slides, index 2 stays at 2, since min(3, 2) is 2.
        int target = Math.min(getSlideIndex() + 1, getSlideQty() - 1);
        setCurrentSlideIndex(target);
    }

    @UiThread
    public void setCurrentSlideIndex(int newIndex) {
        // A failing pager move is logged and swallowed, never thrown to callers.
        try {
            Timber.d("setCurrentSlideIndex:%d", newIndex);
            imageViewPager.setCurrentItem(newIndex);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e.toString());
        }
    }

    @NonNull public Observable<Integer> didTaps() { return tapSubject.asObservable(); }

    public abstract int getSlideQty();

    @Nullable public abstract ImageView getImageView(int index);

    @UiThread public void setLocked(boolean isLocked) {
        imageViewPager.setSwipeLocked(isLocked);
        swipeLockSubject.onNext(isLocked);
    }

    @CallSuper @UiThread public boolean setImageLinks(@NonNull List<String> imageLinks) {
        // Only the list size is used here. Overriding subclasses must call super so the indicator
        // sees the new count.
        slideCountSubject.onNext(imageLinks.size());
        return true;
    }
}
