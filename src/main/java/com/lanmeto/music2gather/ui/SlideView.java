/*
 * Shows a swipeable row of images, one page per link, in the inherited view pager, loading each
 * with Glide and optionally cropping it from the top. Links pass from setImageLinks into the inner
 * adapter, which rebuilds its pages only when the new list differs item by item; the page
 * indicator is then resized and reattached. Touches on every page feed one shared gesture
 * detector, which reports a single tap as 1 and a double tap as 2 on the inherited tap subject.
 * Aspect ratio and top cropping are read when a page is created, so a change affects only pages
 * built afterwards.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.options.AspectRatio;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class SlideView extends AbstractSlideView {
	/**
	 * Starts at -1, a value no page index takes, and is exposed only as a read-only observable
	 * through slideIndexChanges.
	 */
	final BehaviorSubject<Integer> slideIndexSubject = BehaviorSubject.create(-1);
	private CustomPagerAdapter imageViewAdapter;
	/**
	 * Read in instantiateItem; when true, pages load through the shared 1280 by 720 top-anchored
	 * crop.
	 */
	private boolean topCropped;
	@NonNull
	private AspectRatio aspectRatio = AspectRatio.P_A4;

	public SlideView(@NonNull Context context) {
		this(context, null);
	}

	public SlideView(@NonNull Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideView(@NonNull Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupImageViewPager();
		// Assigned after the adapter is installed, which works because the adapter holds no links
		// yet, so no page exists that could touch the detector.
		gestureDetector = new GestureDetectorCompat(context, new GestureListener());
	}

	public void setTopCropped(boolean topCropped) {this.topCropped = topCropped;}

	public void setAspectRatio(@NonNull AspectRatio aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	@NonNull
	public Observable<Integer> slideIndexChanges() {
		return slideIndexSubject.asObservable();
	}

	/**
	 * Counts the adapter's current links, which is zero until setImageLinks accepts a list.
	 */
	public int getSlideQty() { return imageViewAdapter.getCount(); }
	@Override
	public boolean setImageLinks(@NonNull List<String> imageLinks) {
		// Returns true only when the list differs in size or in some element by equals; an equal
		// list leaves the pager and indicator untouched and returns false.
		if(imageViewAdapter.isLinkDifferent(imageLinks)) {
			super.setImageLinks(imageLinks);
			imageViewAdapter.setImageLinks(imageLinks);
			// The indicator gets the new count and is then rebound to the pager so it redraws for
			// the changed page set.
			imageIndicator.setCount(imageLinks.size());
			imageIndicator.setViewPager(imageViewPager);
			return true;
		}
		return false;
	}

	private void setupImageViewPager() {
		// Skipped in the layout editor and on repeated calls, so the adapter and the page listener
		// are installed at most once.
		if(isInEditMode() || null != imageViewAdapter) { return; }
		imageViewAdapter = new CustomPagerAdapter();
		imageViewPager.setAdapter(imageViewAdapter);
		imageIndicator.setViewPager(imageViewPager);

		imageViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// The latest state is kept in scrollState, and fireSlideChanged runs only once a
				// swipe has fully settled to idle.
				scrollState = state;
				if(state == ViewPager.SCROLL_STATE_IDLE) {
					fireSlideChanged();
				}
			}
		});
	}

	private void fireSlideChanged() {
	}

	@Nullable
	@Override
	public ImageView getImageView(int slidePosition) {
		return null;
	}

	/**
	 * Holds the link list and inflates one page per link; because getItemPosition always returns
	 * POSITION_NONE, each notifyDataSetChanged destroys and re-creates every page with the current
	 * aspect ratio and crop setting.
	 */
	private class CustomPagerAdapter extends PagerAdapter {
		@NonNull
		private List<String> imageLinks = new ArrayList<>();
		CropTransformation topCropTransformation;

		CustomPagerAdapter() {
			// A single crop instance shared by all pages; it cuts images to 1280 by 720 and keeps
			// the top edge.
			topCropTransformation = new CropTransformation(1280, 720, CropTransformation.CropType.TOP);
		}
		@UiThread
		void setImageLinks(@NonNull List<String> imageLinks) {
			if(isLinkDifferent(imageLinks)) {
				this.imageLinks = imageLinks;
				notifyDataSetChanged();
			}
		}

		/**
		 * Example: stored [a, b] against [a, c] returns true at index 1, and against [a, b]
		 * returns false; equals is called on the stored elements, so they must be non-null.
		 */
		boolean isLinkDifferent(@NonNull List<String> imageLinks) {
			if(this.imageLinks.size() != imageLinks.size()) {
				return true;
			}
			for(int i = 0; i < this.imageLinks.size(); ++i) {
				if(!this.imageLinks.get(i).equals(imageLinks.get(i)))
					return true;
			}
			return false;
		}


		@Override
		public int getCount() {
			return imageLinks.size();
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// Inflated without attaching, because the page is added to the container explicitly
			// below.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.image_pager_item, container, false);
			String link = imageLinks.get(position);
			AspectRatioImageView imageView = view.findViewById(R.id.image_view);
			imageView.setAspectRatio(aspectRatio.getValue());
			RequestBuilder<Drawable> builder = Glide.with(getContext()).load(link);
			if(topCropped)
				builder.apply(new RequestOptions().transform(topCropTransformation))
						.into(imageView);
			else
				builder.into(imageView);
			container.addView(view);
			// The page consumes every touch after handing it to the detector, so taps are
			// recognised anywhere on the page.
			view.setOnTouchListener((v, event) -> {
				gestureDetector.onTouchEvent(event);
				return true;
			});
			ScrollView scrollView = view.findViewById(R.id.scroll_view);
			if (scrollView != null) {
				// Inside the optional scroll view the listener returns the detector's result, so
				// touches that are not a recognised gesture still reach the scroll view for
				// scrolling.
				scrollView.setOnTouchListener((v, event) -> SlideView.this.gestureDetector.onTouchEvent(event));
			}
			return view;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			// The page view itself is the key object returned by instantiateItem.
			return view == object;
		}
	}

	GestureDetectorCompat gestureDetector;

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@DebugLog
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// 2 = double tap
			tapSubject.onNext(2);
			return true;
		}
		@DebugLog
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// 1 = single tap
			tapSubject.onNext(1);
			// Returns the base result, false, whereas onDoubleTap claims the event.
			return super.onSingleTapConfirmed(e);
		}
	}
	/**
	 * Last pager scroll state, one of the ViewPager SCROLL_STATE constants.
	 */
	int scrollState;
}
