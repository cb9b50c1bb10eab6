/*
 * Binds a content row's views to a MyContentViewHolder and wires the edit view to the holder's
 * onEdit. Each lookup fails when its id is missing or has the wrong type. Unbind nulls every field
 * and removes the click listener. The edit view is kept in its own field so the listener can still
 * be removed after the holder reference is cleared.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

@SuppressWarnings("ALL")
public class MyContentAdapter$MyContentViewHolder_ViewBinding implements Unbinder {
  private MyContentAdapter.MyContentViewHolder target;

  /**
   * Holds the edit view only so unbind can detach its listener.
   */
  private View editButtonView;

  @UiThread
  public MyContentAdapter$MyContentViewHolder_ViewBinding(final MyContentAdapter.MyContentViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The head view is looked up with no type check, because the holder stores it as a plain View.
    target.headView = Utils.findRequiredView(source, R.id.head, "field 'headView'");
    target.headDayTextView = Utils.findRequiredViewAsType(source, R.id.head_day, "field 'headDayTextView'", TextView.class);
    target.headMonthTextView = Utils.findRequiredViewAsType(source, R.id.head_month, "field 'headMonthTextView'", TextView.class);
    target.typeIconImageView = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIconImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.dateTimeTextView = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTimeTextView'", TextView.class);
    target.viewsTextView = Utils.findRequiredViewAsType(source, R.id.views, "field 'viewsTextView'", TextView.class);
    target.likesTextView = Utils.findRequiredViewAsType(source, R.id.likes, "field 'likesTextView'", TextView.class);
    // The same view is stored on the holder and in this binding, and it gets a click listener
    // below.
    view = Utils.findRequiredView(source, R.id.edit, "field 'editButton' and method 'onEdit'");
    target.editButton = view;
    editButtonView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap
    // calls onEdit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The parameter is final so the listener can capture it; the listener keeps calling the
        // same holder until it is removed.
        target.onEdit();
      }
    });
    target.permissionTypeImageView = Utils.findRequiredViewAsType(source, R.id.permission_type, "field 'permissionTypeImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyContentAdapter.MyContentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headView = null;
    target.headDayTextView = null;
    target.headMonthTextView = null;
    target.typeIconImageView = null;
    target.titleTextView = null;
    target.dateTimeTextView = null;
    target.viewsTextView = null;
    target.likesTextView = null;
    target.editButton = null;
    target.permissionTypeImageView = null;

    // Removing the listener stops clicks from reaching a holder that is no longer bound.
    editButtonView.setOnClickListener(null);
    editButtonView = null;
  }
}
