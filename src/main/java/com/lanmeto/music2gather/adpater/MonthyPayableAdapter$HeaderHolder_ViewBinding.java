/*
 * Binds a yearly header holder to its layout. The constructor finds the required title text view
 * and reads the year format string from the view's resources into the holder. unbind nulls the
 * title view and clears the target, so a second call throws; the format string stays set.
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

public class MonthyPayableAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private MonthyPayableAdapter.HeaderHolder target;

  @UiThread
  public MonthyPayableAdapter$HeaderHolder_ViewBinding(MonthyPayableAdapter.HeaderHolder target,
                                                       View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // Read once per holder here, so each header keeps the string it was created with.
    target.formatYearPayable = res.getString(R.string.format_year_payable_record);
  }

  @Override
  @CallSuper
  public void unbind() {
    MonthyPayableAdapter.HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
  }
}
