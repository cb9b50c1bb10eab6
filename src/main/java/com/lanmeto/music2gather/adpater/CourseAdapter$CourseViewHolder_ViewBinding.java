/*
 * Binds CourseAdapter.CourseViewHolder to its row view. It fills ten view fields and the
 * formatted_credit string, and wires taps on the avatar to the holder's onAvatarClicked. unbind
 * clears the fields and removes that click listener. One binding serves one holder, and unbind may
 * run only once.
 */
package com.lanmeto.music2gather.adpater;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.PurchaseView;

import de.hdodenhof.circleimageview.CircleImageView;

public class CourseAdapter$CourseViewHolder_ViewBinding implements Unbinder {
  private CourseAdapter.CourseViewHolder target;

  /**
   * Kept apart from the target's avatarView field so that unbind can still detach the click
   * listener after the target's fields have been nulled.
   */
  private View avatarClickView;

  @UiThread
  public CourseAdapter$CourseViewHolder_ViewBinding(final CourseAdapter.CourseViewHolder target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    // The avatar view is looked up once and used for both the field and the click method, so the
    // error text names both of them.
    view = Utils.findRequiredView(source, R.id.avatarView, "field 'avatarView' and method 'onAvatarClicked'");
    target.avatarView = Utils.castView(view, R.id.avatarView, "field 'avatarView'", CircleImageView.class);
    avatarClickView = view;
    // The debouncing listener filters out rapid repeated taps before calling into the holder. The
    // listener holds target, which is why unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAvatarClicked();
      }
    });
    target.coverView = Utils.findRequiredViewAsType(source, R.id.coverView, "field 'coverView'", ImageView.class);
    target.publishDateView = Utils.findRequiredViewAsType(source, R.id.publishDateView, "field 'publishDateView'", TextView.class);
    target.viewsView = Utils.findRequiredViewAsType(source, R.id.viewsView, "field 'viewsView'", TextView.class);
    target.likesView = Utils.findRequiredViewAsType(source, R.id.likesView, "field 'likesView'", TextView.class);
    target.typeIconView = Utils.findRequiredViewAsType(source, R.id.typeIconView, "field 'typeIconView'", ImageView.class);
    target.commentTextView = Utils.findRequiredViewAsType(source, R.id.commentTextView, "field 'commentTextView'", TextView.class);
    // charityBadge is looked up as a plain View with no cast, because only its visibility is
    // changed.
    target.charityBadge = Utils.findRequiredView(source, R.id.charityBadge, "field 'charityBadge'");
    target.purchaseView = Utils.findRequiredViewAsType(source, R.id.purchaseView, "field 'purchaseView'", PurchaseView.class);
    // The string comes from the row view's own context, so it follows that context's resources and
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.formattedCredit = res.getString(R.string.formatted_credit);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseAdapter.CourseViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.avatarView = null;
    target.coverView = null;
    target.publishDateView = null;
    target.viewsView = null;
    target.likesView = null;
    target.typeIconView = null;
    target.commentTextView = null;
    target.charityBadge = null;
    target.purchaseView = null;

    // Detaching the listener drops its reference to the cleared holder. Without it the view would
    // keep the holder reachable and could still call onAvatarClicked on it.
    avatarClickView.setOnClickListener(null);
    avatarClickView = null;
  }
}
