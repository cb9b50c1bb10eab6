/*
 * Connects CirclesFragment to its inflated layout. The constructor stores four required views in
 * the fragment's fields and hooks the two product buttons to their click methods. Utils throws if
 * a required view is missing or has the wrong type. unbind clears the fields and listeners and can
 * run only once.
 */
package com.lanmeto.music2gather.fragments.circles;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class CirclesFragment_ViewBinding implements Unbinder
{
  private CirclesFragment target;

  /**
   * The product buttons are not fields of the fragment, so they are kept here for unbind to
   * detach.
   */
  private View productsMadeByFriendsView;

  private View productsOwnedByFriendsView;

  @UiThread
  public CirclesFragment_ViewBinding(CirclesFragment target, View source)
  {
    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.products_made_by_friends, "method 'onProductsMadeByFriends'");
    productsMadeByFriendsView = view;
    // The debouncing listener suppresses rapid repeated clicks, so a fast double tap opens the
    // product list only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0)
      {
        target.onProductsMadeByFriends();
      }
    });
    view = Utils.findRequiredView(source, R.id.products_owned_by_friends, "method 'onProductsOwnedByFriends'");
    productsOwnedByFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0)
      {
        target.onProductsOwnedByFriends();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind()
  {
    CirclesFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.recyclerView = null;
    target.coordinatorLayout = null;
    target.headerView = null;

    // Removing the listeners drops their hold on the fragment captured by the anonymous classes.
    productsMadeByFriendsView.setOnClickListener(null);
    productsMadeByFriendsView = null;
    productsOwnedByFriendsView.setOnClickListener(null);
    productsOwnedByFriendsView = null;
  }
}
