/*
 * Extends the base account binding with a debouncing click listener on the period view that calls
 * onPeriod. unbind detaches that listener, then lets the superclass clear the inherited bindings.
 */
package com.lanmeto.music2gather.fragments.my;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class PayableFragment_ViewBinding extends BaseAccountFragment_ViewBinding {
  private PayableFragment target;

  /**
   * Keeps the period view so unbind can remove its listener.
   */
  private View view2131231355;

  @UiThread
  public PayableFragment_ViewBinding(final PayableFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.period, "method 'onPeriod'");
    view2131231355 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPeriod();
      }
    });
  }

  @Override
  public void unbind() {
    // Checked before super.unbind, so a repeated call throws here before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131231355.setOnClickListener(null);
    view2131231355 = null;

    super.unbind();
  }
}
