/*
 * Fills the view fields of a WithdrawInfoView by looking each id up under a source view, and
 * clears them again on unbind. Each lookup fails with an error that names the field if the id is
 * missing or has the wrong type.
 */
package com.lanmeto.music2gather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class WithdrawInfoView_ViewBinding implements Unbinder {
  private WithdrawInfoView target;

  @UiThread
  public WithdrawInfoView_ViewBinding(WithdrawInfoView target) {
    // Uses the target itself as the search root, so the ids must be among its own descendants.
    this(target, target);
  }

  @UiThread
  public WithdrawInfoView_ViewBinding(WithdrawInfoView target, View source) {
    this.target = target;

    target.actionButton = Utils.findRequiredViewAsType(source, R.id.action, "field 'actionButton'", Button.class);
    target.summaryTextView = Utils.findRequiredViewAsType(source, R.id.summary, "field 'summaryTextView'", TextView.class);
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.duration, "field 'durationTextView'", TextView.class);
    target.coinImageView = Utils.findRequiredViewAsType(source, R.id.coin_icon, "field 'coinImageView'", ImageView.class);
    target.currencyTextView = Utils.findRequiredViewAsType(source, R.id.currency, "field 'currencyTextView'", TextView.class);
    // loadingView is declared as a plain View, so no type check is done.
    target.loadingView = Utils.findRequiredView(source, R.id.loading, "field 'loadingView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    WithdrawInfoView target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionButton = null;
    target.summaryTextView = null;
    target.durationTextView = null;
    target.coinImageView = null;
    target.currencyTextView = null;
    target.loadingView = null;
  }
}
