/*
 * Generated ButterKnife binder that fills MainTab's annotated fields by looking up each id in the
 * given root, and clears them on unbind. A lookup throws when a required id is absent or has the
 * wrong type. Unbind works once; a second call throws.
 */
package com.lanmeto.music2gather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class MainTab_ViewBinding implements Unbinder {
  private MainTab target;

  @UiThread
  public MainTab_ViewBinding(MainTab target) {
    // The tab itself is used as the root to search.
    this(target, target);
  }

  @UiThread
  public MainTab_ViewBinding(MainTab target, View source) {
    this.target = target;

    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    target.indicator = Utils.findRequiredView(source, R.id.indicator, "field 'indicator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainTab target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.textView = null;
    target.indicator = null;
  }
}
