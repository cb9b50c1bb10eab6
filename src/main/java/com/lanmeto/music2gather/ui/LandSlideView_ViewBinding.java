/*
 * Binds a LandSlideView by storing its pager and page indicator children in its fields and
 * resolving its two colors to ints through the source's context. unbind nulls the two view fields
 * and throws IllegalStateException if the binding was already cleared.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.rd.PageIndicatorView;

public class LandSlideView_ViewBinding implements Unbinder {
  private LandSlideView target;

  @UiThread
  public LandSlideView_ViewBinding(LandSlideView target) {
    // Searches for the children inside the target itself.
    this(target, target);
  }

  @UiThread
  public LandSlideView_ViewBinding(LandSlideView target, View source) {
    this.target = target;

    target.imageViewPager = Utils.findRequiredViewAsType(source, R.id.image_view_pager, "field 'imageViewPager'", M2GViewPager.class);
    target.imageIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'imageIndicator'", PageIndicatorView.class);
    Context context = source.getContext();
    // ContextCompat.getColor yields a resolved color int, not a resource id, so the view can pass
    // it straight to the indicator.
    target.blueColor = ContextCompat.getColor(context, R.color.key_blue);
    target.grayColor = ContextCompat.getColor(context, R.color.grey_d8);
  }

  @Override
  @CallSuper
  public void unbind() {
    LandSlideView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPager = null;
    target.imageIndicator = null;
  }
}
