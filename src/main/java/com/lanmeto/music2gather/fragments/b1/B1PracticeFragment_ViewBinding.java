/*
 * Binds the practice control bar of B1PracticeFragment and clears it on unbind. The field belongs
 * to the abstract base, so this binding serves any concrete subclass.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.PracticeControlBar;

public class B1PracticeFragment_ViewBinding implements Unbinder {
  private B1PracticeFragment target;

  @UiThread
  public B1PracticeFragment_ViewBinding(B1PracticeFragment target, View source) {
    this.target = target;

    // Required: a layout without practice_control_bar throws here, before onCreateView wires any
    // subscriptions.
    target.practiceControlBar = Utils.findRequiredViewAsType(source, R.id.practice_control_bar, "field 'practiceControlBar'", PracticeControlBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    B1PracticeFragment target = this.target;
    // A second unbind fails because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.practiceControlBar = null;
  }
}
