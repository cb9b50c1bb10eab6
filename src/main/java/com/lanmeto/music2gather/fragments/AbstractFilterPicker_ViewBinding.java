/*
 * Looks up the picker's recycler view and progress bar in the inflated layout and assigns them to
 * its fields, then sets them back to null on unbind.
 */
package com.lanmeto.music2gather.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class AbstractFilterPicker_ViewBinding implements Unbinder {
  private AbstractFilterPicker target;

  @UiThread
  public AbstractFilterPicker_ViewBinding(AbstractFilterPicker target, View source) {
    this.target = target;

    // A missing view, or one of the wrong type, makes the lookup throw instead of leaving the
    // field null.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractFilterPicker target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
  }
}
