/*
 * Binds the activity's pager field and attaches click listeners to its back and delete buttons,
 * found under a root view. The one-argument constructor uses the window's decor view as that root,
 * so it must run after setContentView. Each click goes through a debouncing listener to onBack or
 * onDelete. unbind clears the bindings once; a second call throws because target is nulled first.
 */
package com.lanmeto.music2gather.view.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.M2GViewPager;

public class ViewMemoImagesActivity_ViewBinding implements Unbinder {
  private ViewMemoImagesActivity target;

  /**
   * Kept so unbind can remove the back button's listener.
   */
  private View view2131230823;

  /**
   * Kept so unbind can remove the delete button's listener.
   */
  private View view2131230996;

  @UiThread
  public ViewMemoImagesActivity_ViewBinding(ViewMemoImagesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewMemoImagesActivity_ViewBinding(ViewMemoImagesActivity target, View source) {
    this.target = target;

    View view;
    // The find helpers throw if the id is missing or of the wrong type, so the layout must contain
    // all three views.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", M2GViewPager.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBack'");
    view2131230823 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'onDelete'");
    view2131230996 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelete();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewMemoImagesActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;

    view2131230823.setOnClickListener(null);
    view2131230823 = null;
    view2131230996.setOnClickListener(null);
    view2131230996 = null;
  }
}
