/*
 * Connects an AbstractProductViewHolder to its row view. The constructor looks up each annotated
 * id inside the source view and stores the result in the matching field. unbind nulls those fields
 * and releases the holder. Each instance serves one holder and can be unbound only once.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.ProductCoverAvatarView;
import com.lanmeto.music2gather.ui.ViewLikeCommentView;

public class AbstractProductViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind sees null and throws.
   */
  private AbstractProductViewHolder target;

  @UiThread
  public AbstractProductViewHolder_ViewBinding(AbstractProductViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has the wrong
    // class. The quoted text names the field in that error message, so a layout that lacks an id
    // fails here rather than later with a null field.
    target.productCoverAvatarView = Utils.findRequiredViewAsType(source, R.id.productCoverAvatarView, "field 'productCoverAvatarView'", ProductCoverAvatarView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.publishDateView = Utils.findRequiredViewAsType(source, R.id.publish_date, "field 'publishDateView'", TextView.class);
    target.childrenQtyView = Utils.findRequiredViewAsType(source, R.id.children_qty, "field 'childrenQtyView'", TextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'iconView'", ImageView.class);
    target.viewLikeCommentView = Utils.findRequiredViewAsType(source, R.id.viewLikeCommentView, "field 'viewLikeCommentView'", ViewLikeCommentView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before this.target is cleared, so the fields can still be
    // reset after the instance has let go of the holder.
    AbstractProductViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this first makes any repeated unbind fail fast with IllegalStateException.
    this.target = null;

    target.productCoverAvatarView = null;
    target.titleView = null;
    target.publishDateView = null;
    target.childrenQtyView = null;
    target.iconView = null;
    target.viewLikeCommentView = null;
  }
}
