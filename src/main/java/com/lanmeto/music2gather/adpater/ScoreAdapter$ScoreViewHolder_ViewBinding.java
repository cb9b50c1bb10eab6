/*
 * Connects a ScoreAdapter.ScoreViewHolder to the views of its row layout. The constructor finds
 * each required view in the source view, assigns it to the holder's field, and routes the title
 * view's clicks to the holder's onTitleClicked. unbind reverses this by clearing the fields and
 * the title listener, and it can run only once per binding.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.ProductCoverAvatarView;
import com.lanmeto.music2gather.ui.ViewLikeCommentView;

public class ScoreAdapter$ScoreViewHolder_ViewBinding implements Unbinder {
  private ScoreAdapter.ScoreViewHolder target;

  /**
   * Kept only so unbind can remove the click listener from the title view after the holder's
   * fields are cleared.
   */
  private View titleClickableView;

  @UiThread
  public ScoreAdapter$ScoreViewHolder_ViewBinding(final ScoreAdapter.ScoreViewHolder target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the titleView field and the click handler. The description string
    // appears in the error if the layout lacks this view.
    view = Utils.findRequiredView(source, R.id.title, "field 'titleView' and method 'onTitleClicked'");
    target.titleView = Utils.castView(view, R.id.title, "field 'titleView'", TextView.class);
    titleClickableView = view;
    // The debouncing listener drops repeated taps that arrive in quick succession, so a fast
    // double tap calls onTitleClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleClicked();
      }
    });
    target.productCoverAvatarView = Utils.findRequiredViewAsType(source, R.id.productCoverAvatarView, "field 'productCoverAvatarView'", ProductCoverAvatarView.class);
    target.publishDateView = Utils.findRequiredViewAsType(source, R.id.publish_date, "field 'publishDateView'", TextView.class);
    target.viewLikeCommentView = Utils.findRequiredViewAsType(source, R.id.viewLikeCommentView, "field 'viewLikeCommentView'", ViewLikeCommentView.class);
    target.courseQtyView = Utils.findRequiredViewAsType(source, R.id.children_qty, "field 'courseQtyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreAdapter.ScoreViewHolder target = this.target;
    // A second unbind fails here instead of working on fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.productCoverAvatarView = null;
    target.publishDateView = null;
    target.viewLikeCommentView = null;
    target.courseQtyView = null;

    titleClickableView.setOnClickListener(null);
    titleClickableView = null;
  }
}
