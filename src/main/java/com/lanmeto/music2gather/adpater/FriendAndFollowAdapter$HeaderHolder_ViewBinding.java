/*
 * Fills a HeaderHolder's title, count and expand button fields from the header view, and clears
 * them again on unbind. A second unbind throws IllegalStateException because the first one nulls
 * the held target. No listener is attached here; the holder registers its own on the expand
 * button.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class FriendAndFollowAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private FriendAndFollowAdapter.HeaderHolder target;

  @UiThread
  public FriendAndFollowAdapter$HeaderHolder_ViewBinding(FriendAndFollowAdapter.HeaderHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not the named type.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.qtyView = Utils.findRequiredViewAsType(source, R.id.friend_qty, "field 'qtyView'", TextView.class);
    target.expandButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'expandButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendAndFollowAdapter.HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.qtyView = null;
    target.expandButton = null;
  }
}
