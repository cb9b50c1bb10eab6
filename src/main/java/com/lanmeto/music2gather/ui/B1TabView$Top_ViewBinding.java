/*
 * Links a B1TabView.Top to the text views and lock container in its layout. It looks them up by id
 * under the given source view and clears them again on unbind.
 */
package com.lanmeto.music2gather.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public final class B1TabView$Top_ViewBinding implements Unbinder {
  private B1TabView.Top target;

  @UiThread
  public B1TabView$Top_ViewBinding(B1TabView.Top target) {
    this(target, target);
  }

  @UiThread
  public B1TabView$Top_ViewBinding(B1TabView.Top target, View source) {
    this.target = target;

    // A missing or mistyped id fails here, during construction, rather than later when the field
    // is used.
    target.textView1 = Utils.findRequiredViewAsType(source, R.id.text_1, "field 'textView1'", TextView.class);
    target.textView2 = Utils.findRequiredViewAsType(source, R.id.text_2, "field 'textView2'", TextView.class);
    target.lockContainer = Utils.findRequiredView(source, R.id.lock_container, "field 'lockContainer'");
  }

  @Override
  public void unbind() {
    B1TabView.Top target = this.target;
    // Detaching the target first makes any repeat unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView1 = null;
    target.textView2 = null;
    target.lockContainer = null;
  }
}
