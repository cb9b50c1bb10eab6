/*
 * Binds NameFragment's name input by id, requiring an InputField, and unbind clears it once,
 * throwing IllegalStateException on a second call.
 */
package com.lanmeto.music2gather.fragments.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.InputField;

public class NameFragment_ViewBinding implements Unbinder {
  private NameFragment target;

  @UiThread
  public NameFragment_ViewBinding(NameFragment target, View source) {
    this.target = target;

    target.nameField = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameField'", InputField.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NameFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated unbind fail at the check above.
    this.target = null;

    target.nameField = null;
  }
}
