/*
 * Connects B1IntroductionFragment to its inflated view. The constructor finds the introduction
 * TextView and stores it on the fragment, and unbind clears that field so the fragment no longer
 * holds the view.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class B1IntroductionFragment_ViewBinding implements Unbinder {
  private B1IntroductionFragment target;

  @UiThread
  public B1IntroductionFragment_ViewBinding(B1IntroductionFragment target, View source) {
    this.target = target;

    // Throws if no view with this id exists or if it is not a TextView; the quoted string names
    // the field in that error.
    target.introductionView = Utils.findRequiredViewAsType(source, R.id.introductionView, "field 'introductionView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    B1IntroductionFragment target = this.target;
    // unbind may run only once. The null target marks the binding as cleared, so a second call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.introductionView = null;
  }
}
