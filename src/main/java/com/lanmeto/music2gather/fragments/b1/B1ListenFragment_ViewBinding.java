/*
 * Binds B1ListenFragment's four views from its inflated layout and clears them on unbind. Three
 * lookups are required and throw when a view is missing. The subtitle mode button is optional,
 * matching its @Nullable field.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.MediaControlBar;

public class B1ListenFragment_ViewBinding implements Unbinder {
  private B1ListenFragment target;

  @UiThread
  public B1ListenFragment_ViewBinding(B1ListenFragment target, View source) {
    this.target = target;

    target.mediaControlBar = Utils.findRequiredViewAsType(source, R.id.progress_controller, "field 'mediaControlBar'", MediaControlBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitleView, "field 'subtitleView'", TextView.class);
    // findOptionalViewAsType returns null for an absent id instead of throwing, so layouts without
    // this button still bind.
    target.subtitleButton = Utils.findOptionalViewAsType(source, R.id.subtitleModeButton, "field 'subtitleButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before being nulled, so its fields can still be cleared
    // after the binding is marked done; a repeat call throws.
    B1ListenFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mediaControlBar = null;
    target.recyclerView = null;
    target.subtitleView = null;
    // All four fields are nulled, including the optional one, so the fragment no longer references
    // the discarded view hierarchy.
    target.subtitleButton = null;
  }
}
