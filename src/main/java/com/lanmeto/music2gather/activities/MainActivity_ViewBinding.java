/*
 * Fills MainActivity's bound fields. Each view is found by id under the given root and cast to its
 * field type, and each tab drawable is loaded from that root's context. Constructing the object
 * performs the binding, and unbind reverses the view part.
 */
package com.lanmeto.music2gather.activities;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.LockableViewPager;
import com.lanmeto.music2gather.ui.MainTab;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Uses the window's decor view as the root, so ids are searched across the whole activity
   * layout.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is absent or the view has
    // another type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", LockableViewPager.class);
    target.browseTab = Utils.findRequiredViewAsType(source, R.id.tab_browse, "field 'browseTab'", MainTab.class);
    target.myTab = Utils.findRequiredViewAsType(source, R.id.tab_my, "field 'myTab'", MainTab.class);
    target.circlesTab = Utils.findRequiredViewAsType(source, R.id.tab_circles, "field 'circlesTab'", MainTab.class);
    target.analyticsTab = Utils.findRequiredViewAsType(source, R.id.tab_analytics, "field 'analyticsTab'", MainTab.class);
    target.bottomTabContainer = Utils.findRequiredView(source, R.id.bottom_tab_container, "field 'bottomTabContainer'");
    Context context = source.getContext();
    target.tab0Normal = ContextCompat.getDrawable(context, R.drawable.menu_browse_normal);
    target.tab0Selected = ContextCompat.getDrawable(context, R.drawable.menu_browse_focus);
    target.tab1Normal = ContextCompat.getDrawable(context, R.drawable.menu_my_normal);
    target.tab1Selected = ContextCompat.getDrawable(context, R.drawable.menu_my_focus);
    target.tab2Normal = ContextCompat.getDrawable(context, R.drawable.menu_friends_normal);
    target.tab2Selected = ContextCompat.getDrawable(context, R.drawable.menu_friends_focus);
    target.tab3Normal = ContextCompat.getDrawable(context, R.drawable.menu_manifest_defaul);
    target.tab3Selected = ContextCompat.getDrawable(context, R.drawable.menu_manifest_focus);
  }

  /**
   * Can run only once: a second call finds target null and throws. Only the view fields are
   * nulled; the drawables stay on the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.browseTab = null;
    target.myTab = null;
    target.circlesTab = null;
    target.analyticsTab = null;
    target.bottomTabContainer = null;
  }
}
