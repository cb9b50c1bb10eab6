/*
 * Looks up three TextViews in a transfer-out row and stores them on the holder. Unbind sets each
 * one back to null. Calling unbind twice throws, because the first call clears the stored holder.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class MonthyTransferOutAdapter$MonthyTransferOutViewHolder_ViewBinding implements Unbinder {
  private MonthyTransferOutAdapter.MonthyTransferOutViewHolder target;

  @UiThread
  public MonthyTransferOutAdapter$MonthyTransferOutViewHolder_ViewBinding(
      MonthyTransferOutAdapter.MonthyTransferOutViewHolder target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or the view is not a TextView, so the layout must
    // contain all three ids.
    target.sinceUntilTextView = Utils.findRequiredViewAsType(source, R.id.since_and_until, "field 'sinceUntilTextView'", TextView.class);
    target.dateTimeTextView = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTimeTextView'", TextView.class);
    target.pointsTextView = Utils.findRequiredViewAsType(source, R.id.points, "field 'pointsTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MonthyTransferOutAdapter.MonthyTransferOutViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are, so any later unbind call hits the check
    // above.
    this.target = null;

    // Only view references are cleared; the holder itself stays usable for a new binding.
    target.sinceUntilTextView = null;
    target.dateTimeTextView = null;
    target.pointsTextView = null;
  }
}
