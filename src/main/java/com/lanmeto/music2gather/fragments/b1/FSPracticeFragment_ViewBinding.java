/*
 * Connects FSPracticeFragment to its inflated layout. The constructor looks up the slide view,
 * control bar and debug container, failing if any is missing, and attaches debounced click
 * listeners that forward to the fragment's back, previous-block and next-block methods. unbind
 * reverses all of this, clearing the fragment's fields and the listeners, and may run only once.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.AbstractSlideView;
import com.lanmeto.music2gather.ui.PracticeControlBar;

public class FSPracticeFragment_ViewBinding implements Unbinder {
  private FSPracticeFragment target;

  private View fsBack;
  private View prevBlockButton;
  private View nextBlockButton;

  @UiThread
  public FSPracticeFragment_ViewBinding(final FSPracticeFragment target, View source) {
    this.target = target;

    target.slideView = Utils.findRequiredViewAsType(source, R.id.fs_slide_view, "field 'slideView'", AbstractSlideView.class);
    target.practiceControlBar = Utils.findRequiredViewAsType(source, R.id.fs_practice_control_bar, "field 'practiceControlBar'", PracticeControlBar.class);
    target.debugBlockContainer = Utils.findRequiredView(source, R.id.debugBlockContainer, "field 'debugBlockContainer'");
    View view;
    // The back button is optional: a plain findViewById is used, and if the layout lacks it no
    // listener is set and fsBack stays null.
    view = source.findViewById(R.id.fs_back);
    if (view != null) {
      fsBack = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackPressed();
        }
      });
    }
    // Unlike the back button, both block buttons are required, so a missing one throws here.
    view = Utils.findRequiredView(source, R.id.prevBlockButton, "method 'onPrevBlockClick'");
    prevBlockButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrevBlockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nextBlockButton, "method 'onNextBlockClick'");
    nextBlockButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextBlockClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FSPracticeFragment target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slideView = null;
    target.practiceControlBar = null;
    target.debugBlockContainer = null;

    // This check is needed because fsBack is null when the layout had no back button. The block
    // buttons need no check, since the constructor could not have finished without them.
    if (fsBack != null) {
      fsBack.setOnClickListener(null);
      fsBack = null;
    }
    prevBlockButton.setOnClickListener(null);
    prevBlockButton = null;
    nextBlockButton.setOnClickListener(null);
    nextBlockButton = null;
  }
}
