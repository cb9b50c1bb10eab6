package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

/**
 * Assigns MyNavigationBar's view fields, then resolves its color and string resources once from
 * the source view's context.
 */
public class MyNavigationBar_ViewBinding implements Unbinder {
  private MyNavigationBar target;

  @UiThread
  public MyNavigationBar_ViewBinding(MyNavigationBar target) {
    this(target, target);
  }

  @UiThread
  public MyNavigationBar_ViewBinding(MyNavigationBar target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.navi_title, "field 'titleView'", TextView.class);
    target.editButton = Utils.findRequiredView(source, R.id.navi_edit, "field 'editButton'");
    target.searchButton = Utils.findRequiredView(source, R.id.navi_search, "field 'searchButton'");
    target.downloadableContainer = Utils.findRequiredView(source, R.id.downloadableContainer, "field 'downloadableContainer'");
    target.offlineIconView = Utils.findRequiredViewAsType(source, R.id.offlineIconView, "field 'offlineIconView'", ImageView.class);
    target.offlineTextView = Utils.findRequiredViewAsType(source, R.id.offlineTextView, "field 'offlineTextView'", TextView.class);
    target.redDotView = Utils.findRequiredView(source, R.id.redDotView, "field 'redDotView'");
    target.totalCountView = Utils.findRequiredViewAsType(source, R.id.totalCountView, "field 'totalCountView'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.redColor = ContextCompat.getColor(context, R.color.key_red);
    target.greyColor = ContextCompat.getColor(context, R.color.grey_64);
    target.totalRecordsFormat = res.getString(R.string.total_records);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyNavigationBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.editButton = null;
    target.searchButton = null;
    target.downloadableContainer = null;
    target.offlineIconView = null;
    target.offlineTextView = null;
    target.redDotView = null;
    target.totalCountView = null;
  }
}
