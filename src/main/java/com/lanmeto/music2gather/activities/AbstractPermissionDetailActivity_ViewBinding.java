/*
 * Fills the three view fields of AbstractPermissionDetailActivity by looking up their ids in a
 * view tree, and clears them on unbind. The one-argument constructor searches the window's decor
 * view.
 */
package com.lanmeto.music2gather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class AbstractPermissionDetailActivity_ViewBinding implements Unbinder {
  private AbstractPermissionDetailActivity target;

  @UiThread
  public AbstractPermissionDetailActivity_ViewBinding(AbstractPermissionDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AbstractPermissionDetailActivity_ViewBinding(AbstractPermissionDetailActivity target,
      View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted text names the field in
    // that error.
    target.qtyView = Utils.findRequiredViewAsType(source, R.id.qty, "field 'qtyView'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, android.support.design.R.id.container, "field 'container'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractPermissionDetailActivity target = this.target;
    // Unbinding a second time is an error because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qtyView = null;
    target.container = null;
    // After this the activity must not touch these fields, as they are null.
    target.recyclerView = null;
  }
}
