/*
 * Connects B1ReviewFragment to its view. Two TextViews are stored on the fragment, and the
 * view_practices view gets a click listener that calls onViewPractices. The clickable view is kept
 * in a field so unbind can remove that listener.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class B1ReviewFragment_ViewBinding implements Unbinder {
  private B1ReviewFragment target;

  private View viewPractices;

  @UiThread
  public B1ReviewFragment_ViewBinding(final B1ReviewFragment target, View source) {
    this.target = target;

    target.firstPracticeTimeView = Utils.findRequiredViewAsType(source, R.id.first_practice_time, "field 'firstPracticeTimeView'", TextView.class);
    target.totalPracticeDurationView = Utils.findRequiredViewAsType(source, R.id.total_practice_duration, "field 'totalPracticeDurationView'", TextView.class);
    // Required even though no fragment field holds it, because the click method needs the view;
    // the string names the method in the error message.
    viewPractices = Utils.findRequiredView(source, R.id.view_practices, "method 'onViewPractices'");
    // DebouncingOnClickListener ignores further clicks until the current click has been handled,
    // so a fast double tap calls onViewPractices once.
    viewPractices.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewPractices();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    B1ReviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstPracticeTimeView = null;
    target.totalPracticeDurationView = null;

    // Removing the listener drops the view's reference to the fragment, which the anonymous
    // listener captures.
    viewPractices.setOnClickListener(null);
    viewPractices = null;
  }
}
