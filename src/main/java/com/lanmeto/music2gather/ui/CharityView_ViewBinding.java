/*
 * Fills and clears CharityView's three view fields, looking each up by id under the source view;
 * the one-argument constructor searches the view itself.
 */
package com.lanmeto.music2gather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class CharityView_ViewBinding implements Unbinder {
  private CharityView target;

  @UiThread
  public CharityView_ViewBinding(CharityView target) {
    this(target, target);
  }

  @UiThread
  public CharityView_ViewBinding(CharityView target, View source) {
    this.target = target;

    // A missing id, or a view that is not an ImageView, throws here, so a layout change shows up
    // at binding rather than later.
    target.lightImageView = Utils.findRequiredViewAsType(source, R.id.lightImageView, "field 'lightImageView'", ImageView.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.coinTarget = Utils.findRequiredView(source, R.id.coinTarget, "field 'coinTarget'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CharityView target = this.target;
    // unbind works once: it drops the target and nulls the view fields, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lightImageView = null;
    target.container = null;
    target.coinTarget = null;
  }
}
