/*
 * Binds the loading image of a LoadingView into its field, leaving it null when the id is absent.
 * unbind nulls the field and throws IllegalStateException on a second call.
 */
package com.lanmeto.music2gather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class LoadingView_ViewBinding implements Unbinder {
  private LoadingView target;

  @UiThread
  public LoadingView_ViewBinding(LoadingView target) {
    this(target, target);
  }

  @UiThread
  public LoadingView_ViewBinding(LoadingView target, View source) {
    this.target = target;

    // findOptionalViewAsType returns null instead of throwing when no view has that id.
    target.loadingImageView = Utils.findOptionalViewAsType(source, R.id.loading_image_view, "field 'loadingImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoadingView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingImageView = null;
  }
}
