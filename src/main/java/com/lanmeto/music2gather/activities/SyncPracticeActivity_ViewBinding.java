/*
 * Binds the sync screen's progress bar, status text and backdrop image, and reads its progress
 * format string from resources. unbind clears the view fields afterwards.
 */
package com.lanmeto.music2gather.activities;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class SyncPracticeActivity_ViewBinding implements Unbinder {
  private SyncPracticeActivity target;

  @UiThread
  public SyncPracticeActivity_ViewBinding(SyncPracticeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SyncPracticeActivity_ViewBinding(SyncPracticeActivity target, View source) {
    this.target = target;

    // Each lookup throws, with the field name in the message, if the layout lacks that id.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.statusTextView, "field 'statusTextView'", TextView.class);
    target.backDropView = Utils.findRequiredViewAsType(source, R.id.backDropView, "field 'backDropView'", ImageView.class);
    // The format string is read once here from the source view's context; unbind leaves it set
    // because only the view fields are nulled.
    Context context = source.getContext();
    target.syncDataFormat = context.getResources().getString(R.string.sync_data_now);
  }

  @Override
  @CallSuper
  public void unbind() {
    SyncPracticeActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.statusTextView = null;
    target.backDropView = null;
  }
}
