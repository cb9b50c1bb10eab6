/*
 * Binds PasswordFragment's two InputField views by id when constructed and clears them on unbind.
 * unbind nulls target first, so a second call throws instead of clearing twice.
 */
package com.lanmeto.music2gather.fragments.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.InputField;

public class PasswordFragment_ViewBinding implements Unbinder {
  private PasswordFragment target;

  @UiThread
  public PasswordFragment_ViewBinding(PasswordFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view is not an InputField; the
    // quoted text names the field in that error.
    target.passwordOldView = Utils.findRequiredViewAsType(source, R.id.password_old, "field 'passwordOldView'", InputField.class);
    target.passwordNewView = Utils.findRequiredViewAsType(source, R.id.password_new, "field 'passwordNewView'", InputField.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordOldView = null;
    target.passwordNewView = null;
  }
}
