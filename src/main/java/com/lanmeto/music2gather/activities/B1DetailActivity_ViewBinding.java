/*
 * Binds B1DetailActivity's view fields to views found by id under a root view, and wires four
 * click targets to activity methods through debouncing listeners. The constructor needs the layout
 * to be in place already, because every required lookup throws when its id is absent. unbind
 * undoes the constructor's work: it nulls the activity's fields, detaches the listeners and clears
 * target. A second call throws, so unbind may run only once.
 */
package com.lanmeto.music2gather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.LoadingView;
import com.lanmeto.music2gather.ui.SocialAndPurchaseView;

import de.hdodenhof.circleimageview.CircleImageView;

public class B1DetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null also serves as the "already unbound" marker.
   */
  private B1DetailActivity target;

  /**
   * These four fields keep the views that received click listeners so unbind can detach them. The
   * back view's field stays null when the layout has no back view.
   */
  private View view2131230814;

  private View view2131230823;

  private View view2131230969;

  private View view2131231534;

  @UiThread
  public B1DetailActivity_ViewBinding(B1DetailActivity target) {
    // Uses the window's decor view as the search root, so lookups cover the whole window. If this
    // runs before setContentView, the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public B1DetailActivity_ViewBinding(final B1DetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException, carrying the quoted description, when the
    // id is not found under source. Typed lookups also fail when the view is not of the given
    // class.
    target.rootFrameLayout = Utils.findRequiredViewAsType(source, R.id.rootFrameLayout, "field 'rootFrameLayout'", FrameLayout.class);
    target.headerView = Utils.findRequiredView(source, R.id.header, "field 'headerView'");
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout_1, "field 'tabLayout'", TabLayout.class);
    target.contentView = Utils.findRequiredView(source, R.id.content, "field 'contentView'");
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'loadingView'", LoadingView.class);
    // The avatar is both a bound field and a click target. It is fetched once untyped, then cast
    // for the field, and that same view gets the listener.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatarView' and method 'onAvatarClick'");
    target.avatarView = Utils.castView(view, R.id.avatar, "field 'avatarView'", CircleImageView.class);
    view2131230814 = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable posted to the main thread
    // has run, so a quick double tap calls onAvatarClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick();
      }
    });
    target.publisherNameView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'publisherNameView'", TextView.class);
    target.updateDateView = Utils.findRequiredViewAsType(source, R.id.update, "field 'updateDateView'", TextView.class);
    target.checkQuestionContainer = Utils.findRequiredView(source, R.id.check_question_container, "field 'checkQuestionContainer'");
    target.nextQuestionButton = Utils.findRequiredViewAsType(source, R.id.nextQuestionButton, "field 'nextQuestionButton'", Button.class);
    target.helpButton = Utils.findRequiredViewAsType(source, R.id.helpButton, "field 'helpButton'", Button.class);
    target.homeButton = Utils.findRequiredView(source, R.id.home_button, "field 'homeButton'");
    target.recordFooter = Utils.findRequiredView(source, R.id.add_and_view_record, "field 'recordFooter'");
    target.purchaseView = Utils.findRequiredViewAsType(source, R.id.purchase_view, "field 'purchaseView'", SocialAndPurchaseView.class);
    target.bottomSheet = Utils.findRequiredView(source, R.id.bottom_sheet, "field 'bottomSheet'");
    target.debugTextView = Utils.findRequiredViewAsType(source, R.id.debug_text, "field 'debugTextView'", TextView.class);
    // Back is optional. Plain findViewById returns null when the id is missing, in which case no
    // listener is attached and the field stays null.
    view = source.findViewById(R.id.back);
    if (view != null) {
      view2131230823 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBack();
        }
      });
    }
    // create_memo and show_all_my_records are bound only to methods, so no activity field is set
    // for them. Their views are still kept so unbind can clear the listeners.
    view = Utils.findRequiredView(source, R.id.create_memo, "method 'onCreateMemo'");
    view2131230969 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateMemo();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_all_my_records, "method 'showMyRecords'");
    view2131231534 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMyRecords();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    B1DetailActivity target = this.target;
    // The first unbind nulls target, so any later call fails here before it touches any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field stops the activity from holding on to the view tree after
    // unbinding.
    target.rootFrameLayout = null;
    target.headerView = null;
    target.appBarLayout = null;
    target.tabLayout = null;
    target.contentView = null;
    target.loadingView = null;
    target.avatarView = null;
    target.publisherNameView = null;
    target.updateDateView = null;
    target.checkQuestionContainer = null;
    target.nextQuestionButton = null;
    target.helpButton = null;
    target.homeButton = null;
    target.recordFooter = null;
    target.purchaseView = null;
    target.bottomSheet = null;
    target.debugTextView = null;

    view2131230814.setOnClickListener(null);
    view2131230814 = null;
    // Only the back view needs a null check, because the other three came from required lookups
    // and cannot be null here.
    if (view2131230823 != null) {
      view2131230823.setOnClickListener(null);
      view2131230823 = null;
    }
    view2131230969.setOnClickListener(null);
    view2131230969 = null;
    view2131231534.setOnClickListener(null);
    view2131231534 = null;
  }
}
