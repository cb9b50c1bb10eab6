/*
 * Connects FriendPermissionActivity's annotated fields and click handlers to its layout, and
 * releases them again. The constructor looks up each required view under the given root, stores
 * the swipe layout and the two count labels on the activity, and attaches click listeners that
 * forward to the six row handlers. It also loads the two checkbox drawables from the root's
 * context. unbind undoes this exactly once: it clears the activity's view fields and detaches each
 * listener it set.
 */
package com.lanmeto.music2gather.activities;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class FriendPermissionActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and that null is how a second unbind call is detected.
   */
  private FriendPermissionActivity target;

  /**
   * The row views are kept only so that unbind can detach their listeners.
   */
  private View scoreAllMyFriendsView;

  private View scoreLimitedFriendsView;

  private View scoreOnlyMeView;

  private View courseAllMyFriendsView;

  private View courseLimitedFriendsView;

  private View courseOnlyMeView;

  @UiThread
  public FriendPermissionActivity_ViewBinding(FriendPermissionActivity target) {
    // Uses the window's decor view as the root, so each lookup searches the activity's whole view
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FriendPermissionActivity_ViewBinding(final FriendPermissionActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: if the id is absent or the view has another type, binding fails,
    // and the quoted text names the field or method involved.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.scoreLimitedFriendQtyView = Utils.findRequiredViewAsType(source, R.id.score_limited_friends_qty, "field 'scoreLimitedFriendQtyView'", TextView.class);
    target.courseLimitedFriendQtyView = Utils.findRequiredViewAsType(source, R.id.course_limited_friends_qty, "field 'courseLimitedFriendQtyView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.score_all_my_friends, "method 'onScoreAllMyFriends'");
    scoreAllMyFriendsView = view;
    // The debouncing listener drops a click that follows another too quickly, so a fast double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScoreAllMyFriends();
      }
    });
    view = Utils.findRequiredView(source, R.id.score_limited_friends, "method 'onScoreLimitedFriends'");
    scoreLimitedFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScoreLimitedFriends();
      }
    });
    view = Utils.findRequiredView(source, R.id.score_only_me, "method 'onScoreOnlyMe'");
    scoreOnlyMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScoreOnlyMe();
      }
    });
    view = Utils.findRequiredView(source, R.id.course_all_my_friends, "method 'onCourseAllMyFriends'");
    courseAllMyFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCourseAllMyFriends();
      }
    });
    view = Utils.findRequiredView(source, R.id.course_limited_friends, "method 'onCourseLimitedFriends'");
    courseLimitedFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCourseLimitedFriends();
      }
    });
    view = Utils.findRequiredView(source, R.id.course_only_me, "method 'onCourseOnlyMe'");
    courseOnlyMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCourseOnlyMe();
      }
    });

    Context context = source.getContext();
    // The drawables are not tied to any view, so unbind leaves them on the activity.
    target.normalIcon = ContextCompat.getDrawable(context, R.drawable.icon_checkbox_normal);
    target.focusIcon = ContextCompat.getDrawable(context, R.drawable.icon_checkbox_focus);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendPermissionActivity target = this.target;
    // A second call throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the activity's fields are nulled, which marks the
    // bindings as cleared from here on.
    this.target = null;

    target.swipeRefreshLayout = null;
    target.scoreLimitedFriendQtyView = null;
    target.courseLimitedFriendQtyView = null;

    // Removing each listener drops the anonymous classes that hold the activity, so the row views
    // no longer keep it reachable.
    scoreAllMyFriendsView.setOnClickListener(null);
    scoreAllMyFriendsView = null;
    scoreLimitedFriendsView.setOnClickListener(null);
    scoreLimitedFriendsView = null;
    scoreOnlyMeView.setOnClickListener(null);
    scoreOnlyMeView = null;
    courseAllMyFriendsView.setOnClickListener(null);
    courseAllMyFriendsView = null;
    courseLimitedFriendsView.setOnClickListener(null);
    courseLimitedFriendsView = null;
    courseOnlyMeView.setOnClickListener(null);
    courseOnlyMeView = null;
  }
}
