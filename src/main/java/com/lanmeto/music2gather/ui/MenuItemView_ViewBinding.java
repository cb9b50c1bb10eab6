/*
 * Generated ButterKnife binder for MenuItemView that finds the four child views by id and resolves
 * the hint and normal text colors from the root's context. The divider has no field here, which is
 * why MenuItemView looks it up on each call. Unbind nulls the view fields once and throws on a
 * second call.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class MenuItemView_ViewBinding implements Unbinder {
  private MenuItemView target;

  @UiThread
  public MenuItemView_ViewBinding(MenuItemView target) {
    this(target, target);
  }

  @UiThread
  public MenuItemView_ViewBinding(MenuItemView target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", ImageView.class);
    target.creditsTextView = Utils.findRequiredViewAsType(source, R.id.creditsView, "field 'creditsTextView'", TextView.class);
    // Bound as a plain View because only its visibility is used.
    target.nextIcon = Utils.findRequiredView(source, R.id.icon_next, "field 'nextIcon'");

    Context context = source.getContext();
    target.hintColor = ContextCompat.getColor(context, R.color.grey_d8);
    target.normalColor = ContextCompat.getColor(context, R.color.grey_64);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.iconView = null;
    target.creditsTextView = null;
    target.nextIcon = null;
  }
}
