/*
 * Connects a memo cell's holder to its layout. The constructor finds each required child by id and
 * assigns it to the holder's view fields, then loads the two checkbox drawables from the view's
 * context into the holder. unbind clears the target so that any later call throws, then nulls the
 * seven view fields.
 */
package com.lanmeto.music2gather.adpater;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class MemoAdapter$MemoViewHolder_ViewBinding implements Unbinder {
  private MemoAdapter.MemoViewHolder target;

  @UiThread
  public MemoAdapter$MemoViewHolder_ViewBinding(MemoAdapter.MemoViewHolder target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.selectionView = Utils.findRequiredViewAsType(source, R.id.selection_mark, "field 'selectionView'", ImageView.class);
    target.attachmentsIcon = Utils.findRequiredView(source, R.id.attachments, "field 'attachmentsIcon'");
    target.dateTimeTextView = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTimeTextView'", TextView.class);
    target.headView = Utils.findRequiredView(source, R.id.head, "field 'headView'");
    target.headDayTextView = Utils.findRequiredViewAsType(source, R.id.head_day, "field 'headDayTextView'", TextView.class);
    target.headMonthTextView = Utils.findRequiredViewAsType(source, R.id.head_month, "field 'headMonthTextView'", TextView.class);

    // The drawables are resolved through ContextCompat using the cell's context. unbind does not
    // clear them; only the view fields are nulled.
    Context context = source.getContext();
    target.nonSelectedIcon = ContextCompat.getDrawable(context, R.drawable.icon_checkbox_normal);
    target.selectedIcon = ContextCompat.getDrawable(context, R.drawable.icon_checkbox_focus);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemoAdapter.MemoViewHolder target = this.target;
    // The first unbind nulls target, so any second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.selectionView = null;
    target.attachmentsIcon = null;
    target.dateTimeTextView = null;
    target.headView = null;
    target.headDayTextView = null;
    target.headMonthTextView = null;
  }
}
