/*
 * Binds a HeaderHolder to its row view by storing the title TextView and reading the
 * formatted_claim_record string from the view's resources; unbind later drops the view reference.
 */
package com.lanmeto.music2gather.adpater;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class MonthyTransferOutAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private MonthyTransferOutAdapter.HeaderHolder target;

  @UiThread
  public MonthyTransferOutAdapter$HeaderHolder_ViewBinding(MonthyTransferOutAdapter.HeaderHolder target,
      View source) {
    this.target = target;

    // Fails with an exception when the row has no view with this id or the view is not a TextView.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);

    Resources res = source.getContext().getResources();
    // The string holds no view, so unbind leaves it in place.
    target.formattedClaimRecord = res.getString(R.string.formatted_claim_record);
  }

  @Override
  @CallSuper
  public void unbind() {
    MonthyTransferOutAdapter.HeaderHolder target = this.target;
    // A second unbind throws here, because the reference was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
  }
}
