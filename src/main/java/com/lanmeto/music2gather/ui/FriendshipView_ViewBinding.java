/*
 * Fills FriendshipView's button and two marker views by id under the source view, and clears them
 * again in unbind.
 */
package com.lanmeto.music2gather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class FriendshipView_ViewBinding implements Unbinder {
  private FriendshipView target;

  @UiThread
  public FriendshipView_ViewBinding(FriendshipView target) {
    // Searches the view itself for the ids.
    this(target, target);
  }

  @UiThread
  public FriendshipView_ViewBinding(FriendshipView target, View source) {
    this.target = target;

    // Only the button is checked against a class; the two markers are bound as plain Views.
    target.addFriendButton = Utils.findRequiredViewAsType(source, R.id.add_friend, "field 'addFriendButton'", Button.class);
    target.invitedView = Utils.findRequiredView(source, R.id.invited, "field 'invitedView'");
    target.isFriendView = Utils.findRequiredView(source, R.id.is_friend, "field 'isFriendView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendshipView target = this.target;
    // A second unbind throws because the first already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addFriendButton = null;
    target.invitedView = null;
    target.isFriendView = null;
  }
}
