/*
 * Binds the child views of a learning-list cell to a LearningViewHolder's fields, wires two click
 * handlers, and undoes all of it on unbind. The constructor looks up each child by id in the
 * source view and stores it on the holder. It also attaches debounced listeners to the avatar and
 * the download-status container that call the holder's handlers, keeping both views in its own
 * fields. unbind may run once: it drops the target, nulls every holder field and detaches both
 * listeners.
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
import com.lanmeto.music2gather.ui.DownloadStatusView;

public class MyLearningAdapter$LearningViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private MyLearningAdapter.LearningViewHolder target;

  /**
   * Kept only so unbind can detach the avatar's click listener.
   */
  private View view2131230814;

  /**
   * Kept only so unbind can detach the download-status container's click listener.
   */
  private View view2131231017;

  @UiThread
  public MyLearningAdapter$LearningViewHolder_ViewBinding(
      final MyLearningAdapter.LearningViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the quoted field, if the id is absent from the layout
    // or the view has another type.
    target.headDayTextView = Utils.findRequiredViewAsType(source, R.id.head_day, "field 'headDayTextView'", TextView.class);
    target.headMonthTextView = Utils.findRequiredViewAsType(source, R.id.head_month, "field 'headMonthTextView'", TextView.class);
    // One lookup feeds both the field and the click handler, so the description names both for the
    // error message.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatarImageView' and method 'onAvatarClick'");
    target.avatarImageView = Utils.castView(view, R.id.avatar, "field 'avatarImageView'", ImageView.class);
    view2131230814 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before forwarding to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick();
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.dateTimeTextView = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTimeTextView'", TextView.class);
    target.viewsTextView = Utils.findRequiredViewAsType(source, R.id.views, "field 'viewsTextView'", TextView.class);
    target.likesTextView = Utils.findRequiredViewAsType(source, R.id.likes, "field 'likesTextView'", TextView.class);
    target.headView = Utils.findRequiredView(source, R.id.head, "field 'headView'");
    target.typeIconImageView = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIconImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.downloadStatusContainer, "field 'downloadStatusContainer' and method 'onDownloadStatusClick'");
    target.downloadStatusContainer = view;
    view2131231017 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadStatusClick();
      }
    });
    target.downloadStatusView = Utils.findRequiredViewAsType(source, R.id.downloadStatusView, "field 'downloadStatusView'", DownloadStatusView.class);
    target.fileSizeView = Utils.findRequiredViewAsType(source, R.id.fileSizeView, "field 'fileSizeView'", TextView.class);
    target.debugTextView = Utils.findRequiredViewAsType(source, R.id.debugTextView, "field 'debugTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyLearningAdapter.LearningViewHolder target = this.target;
    // Reading the target first and failing fast means a double unbind throws instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headDayTextView = null;
    target.headMonthTextView = null;
    target.avatarImageView = null;
    target.titleTextView = null;
    target.dateTimeTextView = null;
    target.viewsTextView = null;
    target.likesTextView = null;
    target.headView = null;
    target.typeIconImageView = null;
    target.downloadStatusContainer = null;
    target.downloadStatusView = null;
    target.fileSizeView = null;
    target.debugTextView = null;

    // Removing the listeners stops the views from keeping a reference to the holder through the
    // anonymous listeners.
    view2131230814.setOnClickListener(null);
    view2131230814 = null;
    view2131231017.setOnClickListener(null);
    view2131231017 = null;
  }
}
