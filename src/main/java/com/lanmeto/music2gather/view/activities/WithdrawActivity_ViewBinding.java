/*
 * Looks up the info view, navigation bar and recycler view under a root view and assigns them to
 * the activity. It also reads its two colours from that root's context into int fields. The
 * one-argument constructor uses the window's decor view as root, so setContentView must run first.
 * unbind clears only the three view fields and throws on a second call.
 */
package com.lanmeto.music2gather.view.activities;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.NavigationBar;
import com.lanmeto.music2gather.ui.WithdrawInfoView;

public class WithdrawActivity_ViewBinding implements Unbinder {
  private WithdrawActivity target;

  @UiThread
  public WithdrawActivity_ViewBinding(WithdrawActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithdrawActivity_ViewBinding(WithdrawActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so every layout used
    // with this class must contain all three.
    target.withdrawInfoView = Utils.findRequiredViewAsType(source, R.id.withdrawInfoView, "field 'withdrawInfoView'", WithdrawInfoView.class);
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The colours are resolved from the source view's context, so they follow that context's
    // resources.
    Context context = source.getContext();
    target.grayColor = ContextCompat.getColor(context, R.color.grey_64);
    target.redColor = ContextCompat.getColor(context, R.color.key_red);
  }

  @Override
  @CallSuper
  public void unbind() {
    WithdrawActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; the colour ints stay, since they hold no views.
    target.withdrawInfoView = null;
    target.navigationBar = null;
    target.recyclerView = null;
  }
}
