/*
 * Connects an offline-product row to its view holder: each required view is looked up in the row
 * by id, cast, and stored in the holder's field. The avatar and the download-status container also
 * get click listeners that call back into the holder. The constructor must run before the holder
 * uses any field. unbind undoes this exactly once, clearing the fields and detaching both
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

public class OfflineProductAdapter$OfflineProductViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, which is how a second unbind call is detected.
   */
  private OfflineProductAdapter.OfflineProductViewHolder target;

  /**
   * Kept here so unbind can still reach the avatar view and detach its listener after the holder's
   * field has been nulled.
   */
  private View avatarClickView;

  private View downloadStatusContainerClickView;

  @UiThread
  public OfflineProductAdapter$OfflineProductViewHolder_ViewBinding(
      final OfflineProductAdapter.OfflineProductViewHolder target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the inflated row, naming the field and method from this
    // description in the error. The found view is then cast into the field, remembered for unbind,
    // and given its click listener.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatarImageView' and method 'onAvatarClick'");
    target.avatarImageView = Utils.castView(view, R.id.avatar, "field 'avatarImageView'", ImageView.class);
    avatarClickView = view;
    // Collapses rapid repeat clicks before forwarding a single call to the holder's handler.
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
    target.typeIconImageView = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIconImageView'", ImageView.class);
    // The container is stored as a plain View, so unlike the avatar it needs no cast.
    view = Utils.findRequiredView(source, R.id.downloadStatusContainer, "field 'downloadStatusContainer' and method 'onDownloadStatusClick'");
    target.downloadStatusContainer = view;
    downloadStatusContainerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadStatusClick();
      }
    });
    target.downloadStatusView = Utils.findRequiredViewAsType(source, R.id.downloadStatusView, "field 'downloadStatusView'", DownloadStatusView.class);
    target.fileSizeView = Utils.findRequiredViewAsType(source, R.id.fileSizeView, "field 'fileSizeView'", TextView.class);
    target.checkView = Utils.findRequiredViewAsType(source, R.id.checkView, "field 'checkView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflineProductAdapter.OfflineProductViewHolder target = this.target;
    // A second unbind fails here instead of silently re-clearing already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarImageView = null;
    target.titleTextView = null;
    target.dateTimeTextView = null;
    target.viewsTextView = null;
    target.likesTextView = null;
    target.typeIconImageView = null;
    target.downloadStatusContainer = null;
    target.downloadStatusView = null;
    target.fileSizeView = null;
    target.checkView = null;

    // Removing the listeners drops the anonymous classes' references to the holder, so the holder
    // is no longer reachable through these views.
    avatarClickView.setOnClickListener(null);
    avatarClickView = null;
    downloadStatusContainerClickView.setOnClickListener(null);
    downloadStatusContainerClickView = null;
  }
}
