/*
 * Fills a payable row's holder with its title, date and price text views, and reads the
 * credit-coupon format string once from the row's resources. unbind clears only the three views,
 * leaves the string in place, and throws if called a second time.
 */
package com.lanmeto.music2gather.adpater;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class PayableAdapter$PayableViewHolder_ViewBinding implements Unbinder {
  private PayableAdapter.PayableViewHolder target;

  @UiThread
  public PayableAdapter$PayableViewHolder_ViewBinding(PayableAdapter.PayableViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the row, naming the field in the error.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.dateTimeTextView = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTimeTextView'", TextView.class);
    target.currencyAndPriceTextView = Utils.findRequiredViewAsType(source, R.id.currency_and_price, "field 'currencyAndPriceTextView'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // Resolved while binding, so the holder can format titles without touching Resources again.
    target.formattedCreditCoupon = res.getString(R.string.formatted_credit_coupon);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayableAdapter.PayableViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The format string is left set, since it holds no reference to a view.
    target.titleTextView = null;
    target.dateTimeTextView = null;
    target.currencyAndPriceTextView = null;
  }
}
