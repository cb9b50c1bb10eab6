/*
 * Looks up a ReceivableViewHolder's title and points text views in its cell by id when
 * constructed. unbind clears both fields, and calling it twice throws because the first call nulls
 * target.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class ReceivableAdapter$ReceivableViewHolder_ViewBinding implements Unbinder {
  private ReceivableAdapter.ReceivableViewHolder target;

  @UiThread
  public ReceivableAdapter$ReceivableViewHolder_ViewBinding(
      ReceivableAdapter.ReceivableViewHolder target, View source) {
    this.target = target;

    // A missing id in the cell layout makes the lookup throw an exception naming the field.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.countTextText = Utils.findRequiredViewAsType(source, R.id.points, "field 'countTextText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceivableAdapter.ReceivableViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first turns any second unbind into the exception above.
    this.target = null;

    target.titleTextView = null;
    target.countTextText = null;
  }
}
