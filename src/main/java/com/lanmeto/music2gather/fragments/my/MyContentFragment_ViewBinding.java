/*
 * Binds MyContentFragment's swipe layout, list and empty-content view from its inflated layout by
 * id, failing if a view is missing or of the wrong type; unbind clears those three fields and
 * works only once.
 */
package com.lanmeto.music2gather.fragments.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class MyContentFragment_ViewBinding implements Unbinder {
  private MyContentFragment target;

  @UiThread
  public MyContentFragment_ViewBinding(MyContentFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyContentView = Utils.findRequiredView(source, R.id.empty_content, "field 'emptyContentView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyContentFragment target = this.target;
    // A null target means unbind already ran, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.emptyContentView = null;
  }
}
