/*
 * A slide view that pages through images loaded from URL strings, each shown in a zoomable
 * ImageViewTouch. setImageLinks hands the list to the parent first, then to the inner adapter. The
 * adapter resets the page indicator, allocates one view slot per link and notifies the pager. The
 * ViewPager inflates pages on demand, and each inflated view is recorded in its slot, so
 * getImageView can return the live view for a position. imageViewPager and imageIndicator come
 * from AbstractSlideView.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmeto.music2gather.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

public class ZoomableSlideView extends AbstractSlideView {
  /**
   * Created before the constructor body runs, so it can be attached to the pager there.
   */
  private final ZoomableImageAdapter imageAdapter = new ZoomableImageAdapter();

  public ZoomableSlideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    imageViewPager.setAdapter(imageAdapter);
  }

  private class ZoomableImageAdapter extends PagerAdapter {
    @NonNull private List<String> imageLinks = new ArrayList<>();
    private RequestOptions requestOptions = new RequestOptions()
      .placeholder(R.drawable.img_cover_defaul_hi)
      .error(R.drawable.img_cover_defaul_hi);
    /**
     * One slot per link; a slot is filled when its page is instantiated and cleared when it is
     * destroyed. The array is null before the first setImageLinks call.
     */
    private ImageView[] imageViews;

    public void setImageLinks(@NonNull List<String> imageLinks){
      // The caller's list is kept by reference, not copied.
      this.imageLinks = imageLinks;
      imageIndicator.setCount(imageLinks.size());
      imageIndicator.setViewPager(imageViewPager);
      // A fresh array drops every reference to pages built for the previous list.
      imageViews = new ImageView[imageLinks.size()];
      notifyDataSetChanged();
    }

    @Nullable
    public ImageView getImageView(int position){
      // Returns null for a position whose page is not currently instantiated; a position outside
      // the array throws.
      return imageViews[position];
    }

    @Override
    public int getCount() {
      return imageLinks.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      View view = inflater.inflate(R.layout.item_zoomable_image, container, false);
      String url = imageLinks.get(position);
      ImageViewTouch imageViewTouch = (ImageViewTouch) view.findViewById(R.id.zoomable_image_view);
      // Starts each image scaled to fit the view before any zooming.
      imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
      Glide.with(container.getContext())
        .load(url)
        .apply(requestOptions)
        .into(imageViewTouch);
      imageViews[position] = imageViewTouch;
      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
      // The slot array may already be shorter than this position. For example, if a three-link
      // list replaced a longer one, destroying the old page at position 4 would index past length
      // 3, so the slot update is skipped.
      if (position < imageViews.length) {
        imageViews[position] = null;
      }
      container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes the ViewPager destroy and rebuild every page on notifyDataSetChanged,
      // so a new link list is always redrawn.
      return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the inflated page view itself as the key, so identity comparison
      // is enough.
      return view == object;
    }
  }

  public ZoomableSlideView(@NonNull Context context) {
    this(context, null);
  }

  public ZoomableSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  public int getSlideQty() {
    return imageAdapter.getCount();
  }

  @Override
  @Nullable
  public ImageView getImageView(int position) {
    return imageAdapter.getImageView(position);
  }

  @Override
  @CallSuper
  @UiThread
  public boolean setImageLinks(@NonNull List<String> imageLinks) {
    // Runs the parent's handling first, then loads the adapter; the result is always true.
    super.setImageLinks(imageLinks);
    imageAdapter.setImageLinks(imageLinks);
    return true;
  }
}
