/*
 * Binds the splash activity's version TextView when created and clears it again in unbind.
 */
package com.lanmeto.music2gather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class Splash2Activity_ViewBinding implements Unbinder {
  private Splash2Activity target;

  @UiThread
  public Splash2Activity_ViewBinding(Splash2Activity target) {
    // The window's decor view serves as the root that the required view is looked up in.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Splash2Activity_ViewBinding(Splash2Activity target, View source) {
    this.target = target;

    target.versionView = Utils.findRequiredViewAsType(source, R.id.version, "field 'versionView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Splash2Activity target = this.target;
    // The target is cleared on the first unbind, so a second call throws here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionView = null;
  }
}
