/*
 * Wires an AbstractSlideView's pager, indicator and two colors from its inflated layout and
 * resources, and unbind later clears the view references. The one-argument constructor uses the
 * view itself as the lookup root.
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

public class AbstractSlideView_ViewBinding implements Unbinder {
  private AbstractSlideView target;

  @UiThread
  public AbstractSlideView_ViewBinding(AbstractSlideView target) {
    this(target, target);
  }

  @UiThread
  public AbstractSlideView_ViewBinding(AbstractSlideView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view found has another type.
    target.imageViewPager = Utils.findRequiredViewAsType(source, R.id.image_view_pager, "field 'imageViewPager'", M2GViewPager.class);
    target.imageIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'imageIndicator'", PageIndicatorView.class);
    Context context = source.getContext();
    target.blueColor = ContextCompat.getColor(context, R.color.key_blue);
    target.grayColor = ContextCompat.getColor(context, R.color.grey_d8);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractSlideView target = this.target;
    // A second unbind throws. The color ints are left in place, since only views are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPager = null;
    target.imageIndicator = null;
  }
}
