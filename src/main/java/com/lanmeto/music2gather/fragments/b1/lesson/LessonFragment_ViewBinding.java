/*
 * Assigns LessonFragment's slide and interrupt-video fields from views found in the inflated
 * layout. It also makes debounced clicks on the root view call the fragment's onResume. unbind
 * reverses all of this and may run only once.
 */
package com.lanmeto.music2gather.fragments.b1.lesson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.IntVideoView;
import com.lanmeto.music2gather.ui.SlideView;

public class LessonFragment_ViewBinding implements Unbinder {
  private LessonFragment target;

  private View viewSource;

  @UiThread
  public LessonFragment_ViewBinding(final LessonFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has a different type, and
    // names the field in its error message.
    target.slideView = Utils.findRequiredViewAsType(source, R.id.slideView, "field 'slideView'", SlideView.class);
    target.interruptVideoView = Utils.findRequiredViewAsType(source, R.id.interruptVideoView, "field 'interruptVideoView'", IntVideoView.class);
    viewSource = source;
    source.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onResume();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    final LessonFragment target = this.target;
    // A second unbind throws, because the first unbind sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.slideView = null;
    target.interruptVideoView = null;

    // The root's click listener is removed so that clicks stop calling into the fragment.
    viewSource.setOnClickListener(null);
    viewSource = null;
  }
}
