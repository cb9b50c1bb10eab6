/*
 * Shows a swipeable pager of zoomable images loaded from URL strings, with a dot indicator, and
 * reports user gestures as Rx streams. The constructor inflates the layout, binds views and
 * colors, then builds the adapter. No page appears until setImageLinks runs, since the adapter
 * counts zero pages while its list is null. A double tap on a page becomes a ZOOM_IN or ZOOM_OUT
 * event once the zoom animation has settled, and single taps go to a separate stream. A
 * scroll-state listener lets programmatic page jumps be skipped while the pager is not idle.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.rx.RxUtils;
import com.bumptech.glide.Glide;
import com.rd.PageIndicatorView;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class LandSlideView extends FrameLayout {

    /**
     * PublishSubject, so subscribers get only the taps that happen after they subscribe.
     */
    private final PublishSubject<Void> singleTapSubject = PublishSubject.create();
    /**
     * BehaviorSubject replays the latest zoom value to each new subscriber, so a late observer
     * still learns the last reported zoom state.
     */
    private final BehaviorSubject<Integer> zoomSubject = BehaviorSubject.create();

    @BindView(R.id.image_view_pager)
    M2GViewPager imageViewPager;

    @BindView(R.id.indicator)
    PageIndicatorView imageIndicator;

    @BindColor(R.color.key_blue)
    int blueColor;

    @BindColor(R.color.grey_d8)
    int grayColor;

    /**
     * Last state from onPageScrollStateChanged. It starts at 0, which equals
     * ViewPager.SCROLL_STATE_IDLE, so jumps work before any scroll.
     */
    private int scrollState;

    /**
     * Values pushed to zoomSubject: ZOOM_OUT when the scale reads exactly 1 after a double tap,
     * ZOOM_IN otherwise.
     */
    public static final int ZOOM_IN = 0, ZOOM_OUT = 1;

    private CustomPagerAdapter imageViewAdapter;

    public LandSlideView(@NonNull Context context) {
        this(context, null);
    }

    public LandSlideView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = inflate(context, R.layout.view_slide_land, this);
        ButterKnife.bind(this, rootView);
        // Needs the views and colors bound just above; calling it earlier would use null views and
        // unresolved color fields.
        setupImageViewPager();
    }

    @NonNull
    public Observable<Void> getSingleTapConfirmed() {
        return singleTapSubject.asObservable();
    }

    @NonNull
    public Observable<Integer> getZoomObs() {
        return zoomSubject.asObservable();
    }

    public void setLocked(boolean b) {
        imageViewPager.setSwipeLocked(b);
    }

    public void setCurrentSlideIndex(int slideIndex) {
        // Skips the jump unless the pager is idle, so an outside position update cannot fight a
        // swipe or settle animation. A skipped index is not retried later.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE)
            imageViewPager.setCurrentItem(slideIndex);
    }

    public void setImageLinks(@NonNull List<String> imageLinks){
        imageViewAdapter.setImageLinks(imageLinks);
        // The indicator count follows the list. With one image or none it is made invisible but
        // keeps its layout space.
        imageIndicator.setCount(imageLinks.size());
        if(imageLinks.size() > 1){
            imageIndicator.setVisibility(View.VISIBLE);
        }else {
            imageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void setupImageViewPager() {
        imageViewAdapter = new CustomPagerAdapter();
        imageViewPager.setAdapter(imageViewAdapter);
        imageIndicator.setViewPager(imageViewPager);
        // blueColor and grayColor were already filled by ButterKnife.bind in the constructor.
        imageIndicator.setSelectedColor(blueColor);
        imageIndicator.setUnselectedColor(grayColor);

        imageViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    private class CustomPagerAdapter extends PagerAdapter {

        private List<String> imageLinks;

        void setImageLinks(@NonNull List<String> imageLinks) {
            this.imageLinks = imageLinks;
            // Together with getItemPosition returning POSITION_NONE, this makes the pager drop and
            // rebuild every page for the new list.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero pages until the first setImageLinks call.
            return imageLinks == null ? 0 : imageLinks.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull final ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(collection.getContext());

            View layout = inflater.inflate(R.layout.zoomable_image_pager_item,
                    collection, false);

            String link = imageLinks.get(position);
            ZoomableImageView imageView = (ZoomableImageView) layout.findViewById(R.id.image_view);
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            // Waits the zoom animation length plus 50 ms so getScale reads the settled scale. For
            // example, if the animation lasts 200 ms, the scale check runs 250 ms after the double
            // tap.
            imageView.didDoubleTap()
                    .flatMap(v -> Observable.timer(imageView.getDefaultAnimationDuration() + 50, TimeUnit.MILLISECONDS))
                    .subscribe(
                            aVoid -> {
                                if (1 == imageView.getScale())
                                    zoomSubject.onNext(ZOOM_OUT);
                                else
                                    zoomSubject.onNext(ZOOM_IN);
                            }, RxUtils.silentError());
            imageView.didSingleTap()
                    .subscribe(v -> singleTapSubject.onNext(null), RxUtils.silentError() );

            // Glide loads the link asynchronously into this page's image view, using this view's
            // context.
            Glide.with(getContext()).load(link).into(imageView);

            collection.addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Each page object is the inflated layout itself, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reports every page as stale so notifyDataSetChanged recreates all of them rather
            // than keeping old images.
            return POSITION_NONE;
        }
    }
}
