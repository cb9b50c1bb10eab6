/*
 * Binds FSReviewFragment's slide view and its back button, both required. Debounced back clicks
 * are forwarded to onBackPressed. unbind clears the field and the listener, and throws if called
 * twice.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.SlideView;

public class FSReviewFragment_ViewBinding implements Unbinder {
  private FSReviewFragment target;

  private View fsBack;

  @UiThread
  public FSReviewFragment_ViewBinding(final FSReviewFragment target, View source) {
    this.target = target;

    target.slideView = Utils.findRequiredViewAsType(source, R.id.fs_slide_view, "field 'slideView'", SlideView.class);
    View view;
    // Here the back button is required, unlike in the practice binding, so a layout without
    // fs_back throws instead of being skipped.
    view = Utils.findRequiredView(source, R.id.fs_back, "method 'onBackPressed'");
    fsBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FSReviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slideView = null;

    // No null check is needed, because the constructor would have thrown if fsBack had not been
    // found.
    fsBack.setOnClickListener(null);
    fsBack = null;
  }
}
