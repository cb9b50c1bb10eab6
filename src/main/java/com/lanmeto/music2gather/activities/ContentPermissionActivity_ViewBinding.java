/*
 * Wires four clickable views of ContentPermissionActivity to its handler methods using debouncing
 * listeners, and unbind detaches them again. No fields of the activity are assigned, so unbinding
 * has only listeners to clear. Every lookup is required, which means the constructor throws if any
 * of the four ids is missing from the layout under source.
 */
package com.lanmeto.music2gather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class ContentPermissionActivity_ViewBinding implements Unbinder {
  private ContentPermissionActivity target;

  /**
   * Each of these four fields keeps a clicked view only so unbind can remove its listener later.
   */
  private View view2131230790;

  private View view2131231359;

  private View view2131231266;

  private View view2131230785;

  @UiThread
  public ContentPermissionActivity_ViewBinding(ContentPermissionActivity target) {
    // Searches from the window's decor view, so this must run after the layout has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContentPermissionActivity_ViewBinding(final ContentPermissionActivity target, View source
      ) {
    this.target = target;

    View view;
    // The description string appears in the exception message if the id is not found.
    view = Utils.findRequiredView(source, R.id.all_my_connections, "method 'onAllMyConnectionClick'");
    view2131230790 = view;
    // Repeat taps are ignored until the posted re-enable runs, which keeps a double tap from
    // sending two permission requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllMyConnectionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.permitted_connections_only, "method 'onPermittedConnectionsClick'");
    view2131231359 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPermittedConnectionsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.myself_only, "method 'onMyselfOnlyClick'");
    view2131231266 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyselfOnlyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.advance_edit, "method 'onAdvanceClick'");
    view2131230785 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdvanceClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContentPermissionActivity target = this.target;
    // A second unbind throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All four views came from required lookups, so no null checks are needed before clearing
    // their listeners.
    view2131230790.setOnClickListener(null);
    view2131230790 = null;
    view2131231359.setOnClickListener(null);
    view2131231359 = null;
    view2131231266.setOnClickListener(null);
    view2131231266 = null;
    view2131230785.setOnClickListener(null);
    view2131230785 = null;
  }
}
