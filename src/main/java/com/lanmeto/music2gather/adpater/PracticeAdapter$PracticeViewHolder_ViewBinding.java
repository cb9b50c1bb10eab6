/*
 * Fills a PracticeViewHolder's view fields from its inflated cell by looking each one up by id,
 * and loads its two checkbox drawables from the cell's context. unbind later releases the views,
 * and can run only once per binding.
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
import com.lanmeto.music2gather.ui.AudioControlBar;

/**
 * The holder is kept in target until unbind, which uses it to reach the fields it clears.
 */
public class PracticeAdapter$PracticeViewHolder_ViewBinding implements Unbinder {
  private PracticeAdapter.PracticeViewHolder target;

  @UiThread
  public PracticeAdapter$PracticeViewHolder_ViewBinding(PracticeAdapter.PracticeViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws an exception naming the field if the layout has no view with
    // that id. A layout change that drops one of these ids therefore fails when the holder is
    // created, not later on a null field.
    target.selectionMarkContainer = Utils.findRequiredView(source, R.id.selection_mark_container, "field 'selectionMarkContainer'");
    target.selectionMark = Utils.findRequiredViewAsType(source, R.id.selection_mark, "field 'selectionMark'", ImageView.class);
    target.headView = Utils.findRequiredView(source, R.id.head, "field 'headView'");
    target.headDayTextView = Utils.findRequiredViewAsType(source, R.id.head_day, "field 'headDayTextView'", TextView.class);
    target.headMonthTextView = Utils.findRequiredViewAsType(source, R.id.head_month, "field 'headMonthTextView'", TextView.class);
    target.practiceDurationTextView = Utils.findRequiredViewAsType(source, R.id.practice_duration, "field 'practiceDurationTextView'", TextView.class);
    target.practiceDateTimeTextView = Utils.findRequiredViewAsType(source, R.id.practice_datetime, "field 'practiceDateTimeTextView'", TextView.class);
    target.recordIconView = Utils.findRequiredView(source, R.id.has_record_file, "field 'recordIconView'");
    target.audioControlBar = Utils.findRequiredViewAsType(source, R.id.audio_control_bar, "field 'audioControlBar'", AudioControlBar.class);
    target.dividerView = Utils.findRequiredView(source, R.id.divider, "field 'dividerView'");

    // The drawables are resolved through ContextCompat against the cell's own context, so they
    // follow that context's theme and resources.
    Context context = source.getContext();
    target.nonSelectedIcon = ContextCompat.getDrawable(context, R.drawable.icon_checkbox_normal);
    target.selectedIcon = ContextCompat.getDrawable(context, R.drawable.icon_checkbox_focus);
  }

  @Override
  @CallSuper
  public void unbind() {
    PracticeAdapter.PracticeViewHolder target = this.target;
    // A second unbind throws, because target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared here; the two drawables stay on the holder.
    target.selectionMarkContainer = null;
    target.selectionMark = null;
    target.headView = null;
    target.headDayTextView = null;
    target.headMonthTextView = null;
    target.practiceDurationTextView = null;
    target.practiceDateTimeTextView = null;
    target.recordIconView = null;
    target.audioControlBar = null;
    target.dividerView = null;
  }
}
