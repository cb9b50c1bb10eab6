/*
 * Wires a FriendViewHolder to the views of one friend row. Each required view is looked up in the
 * source view and stored in the holder's fields. The block, unblock and unfollow views get click
 * listeners that call the holder's matching action methods, and the two checkbox drawables are
 * loaded from the row's context. unbind undoes this once: it nulls the holder's view fields and
 * detaches the three listeners, and a second call throws.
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
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.tubb.smrv.SwipeMenuLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendAndFollowAdapter$FriendViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled in; unbind sets this to null, which is how a repeated unbind is detected.
   */
  private FriendAndFollowAdapter.FriendViewHolder target;

  /**
   * Kept only so unbind can remove the listener from the same view it was attached to.
   */
  private View actionBlockClickView;

  private View actionUnblockClickView;

  private View actionUnfollowClickView;

  @UiThread
  public FriendAndFollowAdapter$FriendViewHolder_ViewBinding(
      final FriendAndFollowAdapter.FriendViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the quoted field, when the id is missing or the view
    // has another type, so a layout lacking any of these ids cannot be bound.
    target.sml = Utils.findRequiredViewAsType(source, R.id.sml, "field 'sml'", SwipeMenuLayout.class);
    target.blockedView = Utils.findRequiredViewAsType(source, R.id.blocked, "field 'blockedView'", TextView.class);
    target.checkIcon = Utils.findRequiredViewAsType(source, R.id.check_icon, "field 'checkIcon'", ImageView.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", CircleImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.locationView = Utils.findRequiredViewAsType(source, R.id.location, "field 'locationView'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    // The view is stored both in the holder and locally, because unbind nulls the holder field
    // before it clears the listener.
    view = Utils.findRequiredView(source, R.id.action_block, "field 'actionBlockView' and method 'onActionBlock'");
    target.actionBlockView = view;
    actionBlockClickView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap calls onActionBlock once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionBlock();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_unblock, "field 'actionUnblockView' and method 'onActionUnblock'");
    target.actionUnblockView = view;
    actionUnblockClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionUnblock();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_unfollow, "field 'actionUnfollowView' and method 'onActionUnfollow'");
    target.actionUnfollowView = view;
    actionUnfollowClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionUnfollow();
      }
    });
    target.sharedMark = Utils.findRequiredView(source, R.id.shared_mark, "field 'sharedMark'");
    // The drawables are resolved from the row view's own context, so they follow that context's
    // theme.
    Context context = source.getContext();
    target.normalIcon = ContextCompat.getDrawable(context, R.drawable.icon_checkbox_normal);
    target.selectedIcon = ContextCompat.getDrawable(context, R.drawable.icon_checkbox_focus);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendAndFollowAdapter.FriendViewHolder target = this.target;
    // Clearing twice is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sml = null;
    target.blockedView = null;
    target.checkIcon = null;
    target.avatarView = null;
    target.nameView = null;
    target.locationView = null;
    target.divider = null;
    target.actionBlockView = null;
    target.actionUnblockView = null;
    target.actionUnfollowView = null;
    // Only view fields are cleared here; normalIcon and selectedIcon stay on the holder.
    target.sharedMark = null;

    // Removing each listener drops the anonymous listener's reference to the holder; the local
    // field is cleared afterwards.
    actionBlockClickView.setOnClickListener(null);
    actionBlockClickView = null;
    actionUnblockClickView.setOnClickListener(null);
    actionUnblockClickView = null;
    actionUnfollowClickView.setOnClickListener(null);
    actionUnfollowClickView = null;
  }
}
