/*
 * Binds the eight child views of a LessonControlBar by id into its fields, failing on the first
 * required view that is missing or has the wrong type. unbind drops the target and nulls each of
 * those fields. A second unbind throws IllegalStateException because the target reference is
 * already gone. No listeners are attached here.
 */
package com.lanmeto.music2gather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class LessonControlBar_ViewBinding implements Unbinder {
  private LessonControlBar target;

  @UiThread
  public LessonControlBar_ViewBinding(LessonControlBar target) {
    // The bar itself is the root searched, which only works after it has inflated its layout into
    // itself.
    this(target, target);
  }

  @UiThread
  public LessonControlBar_ViewBinding(LessonControlBar target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.currentPositionTextView = Utils.findRequiredViewAsType(source, R.id.currentPosition, "field 'currentPositionTextView'", TextView.class);
    target.totalDurationTextView = Utils.findRequiredViewAsType(source, R.id.totalDuration, "field 'totalDurationTextView'", TextView.class);
    // Bound as a TextView to match the field's declared type, though setState swaps its label like
    // a button.
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.playPauseButton, "field 'playPauseButton'", TextView.class);
    target.stopButton = Utils.findRequiredViewAsType(source, R.id.stopButton, "field 'stopButton'", Button.class);
    // findRequiredView returns a plain View with no type check, so the menu may be any view type
    // in the layout.
    target.menuView = Utils.findRequiredView(source, R.id.menu, "field 'menuView'");
    target.tagContainer = Utils.findRequiredViewAsType(source, R.id.tag_container, "field 'tagContainer'", LinearLayout.class);
    target.startContainer = Utils.findRequiredView(source, R.id.startContainer, "field 'startContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LessonControlBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a second call fails at the check above.
    this.target = null;

    target.progressBar = null;
    target.currentPositionTextView = null;
    target.totalDurationTextView = null;
    target.playPauseButton = null;
    target.stopButton = null;
    target.menuView = null;
    target.tagContainer = null;
    target.startContainer = null;
  }
}
