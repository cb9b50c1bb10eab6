/*
 * Looks up DownloadStatusView's image, progress ring and spinner by id under the source view and
 * assigns them to its fields; unbind nulls them again.
 */
package com.lanmeto.music2gather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class DownloadStatusView_ViewBinding implements Unbinder {
  private DownloadStatusView target;

  @UiThread
  public DownloadStatusView_ViewBinding(DownloadStatusView target) {
    this(target, target);
  }

  @UiThread
  public DownloadStatusView_ViewBinding(DownloadStatusView target, View source) {
    this.target = target;

    // Each field is checked against its class, so a layout view of another type fails here rather
    // than at first use.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.donutProgressView = Utils.findRequiredViewAsType(source, R.id.donutProgressView, "field 'donutProgressView'", DonutProgress.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadStatusView target = this.target;
    // Unbinding twice throws, since the first call already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.donutProgressView = null;
    target.progressBar = null;
  }
}
