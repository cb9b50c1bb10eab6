/*
 * Wires a bundle cell's view holder to its layout. The constructor looks up each required child
 * view by id, casts it and stores it in the holder's fields. It also routes avatar taps through a
 * debounced listener to the holder's onAvatarClick. unbind reverses this once: it clears the
 * holder's view fields and detaches the listener, and a second call throws.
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

public class M0BundleAdapter$M0BundleViewHolder_ViewBinding implements Unbinder {
  private M0BundleAdapter.M0BundleViewHolder target;

  /**
   * Kept so unbind can still detach the click listener after the holder's avatarImageView field
   * has been nulled.
   */
  private View avatarClickView;

  @UiThread
  public M0BundleAdapter$M0BundleViewHolder_ViewBinding(final M0BundleAdapter.M0BundleViewHolder target,
                                                        View source) {
    this.target = target;

    View view;
    target.coverImageView = Utils.findRequiredViewAsType(source, R.id.cover, "field 'coverImageView'", ImageView.class);
    // One lookup serves both the avatarImageView field and the click handler, so the same view is
    // cast, stored and given the listener.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatarImageView' and method 'onAvatarClick'");
    target.avatarImageView = Utils.castView(view, R.id.avatar, "field 'avatarImageView'", ImageView.class);
    avatarClickView = view;
    // The debouncing listener drops taps that arrive while an earlier tap is still being handled,
    // so one quick double tap does not run onAvatarClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick();
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.viewsTextView = Utils.findRequiredViewAsType(source, R.id.views, "field 'viewsTextView'", TextView.class);
    target.likesTextView = Utils.findRequiredViewAsType(source, R.id.likes, "field 'likesTextView'", TextView.class);
    target.freeTagView = Utils.findRequiredView(source, R.id.free_tag, "field 'freeTagView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    M0BundleAdapter.M0BundleViewHolder target = this.target;
    // Nulling target before clearing the fields makes a repeated unbind fail fast instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverImageView = null;
    target.avatarImageView = null;
    target.titleTextView = null;
    target.viewsTextView = null;
    target.likesTextView = null;
    target.freeTagView = null;

    // Detaching the listener releases the anonymous class, which holds a reference to the holder.
    avatarClickView.setOnClickListener(null);
    avatarClickView = null;
  }
}
