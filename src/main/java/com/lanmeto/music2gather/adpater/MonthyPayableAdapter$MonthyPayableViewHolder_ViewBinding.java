/*
 * Binds a monthly payable cell's holder to its layout. The constructor looks up the title,
 * date-time and currency-and-price text views by id and stores them in the holder, then reads the
 * monthly amount format string from resources. unbind nulls the three views once; calling it again
 * throws, because target is cleared first.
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

public class MonthyPayableAdapter$MonthyPayableViewHolder_ViewBinding implements Unbinder {
  private MonthyPayableAdapter.MonthyPayableViewHolder target;

  @UiThread
  public MonthyPayableAdapter$MonthyPayableViewHolder_ViewBinding(
          MonthyPayableAdapter.MonthyPayableViewHolder target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.dateTimeTextView = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTimeTextView'", TextView.class);
    target.currencyAndPriceTextView = Utils.findRequiredViewAsType(
            source, R.id.currency_and_price, "field 'currencyAndPriceTextView'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // Resolved once when the holder is created; unbind leaves this string in place and clears only
    // the views.
    target.formatMonthyPayable = res.getString(R.string.format_month_amount_to_be_paid);
  }

  @Override
  @CallSuper
  public void unbind() {
    MonthyPayableAdapter.MonthyPayableViewHolder target = this.target;
    // Guards against a second unbind, which would otherwise run on fields that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.dateTimeTextView = null;
    target.currencyAndPriceTextView = null;
  }
}
