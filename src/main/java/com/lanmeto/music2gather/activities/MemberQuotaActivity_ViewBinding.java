/*
 * Binds MemberQuotaActivity's navigation bar and four quota text views by id, casting each to its
 * declared type, and clears them again on unbind.
 */
package com.lanmeto.music2gather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.NavigationBar;

public class MemberQuotaActivity_ViewBinding implements Unbinder {
  private MemberQuotaActivity target;

  /**
   * Roots the search at the window decor view, which covers whatever setContentView inflated. The
   * layout must therefore be set before binding, as onCreate does.
   */
  @UiThread
  public MemberQuotaActivity_ViewBinding(MemberQuotaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MemberQuotaActivity_ViewBinding(MemberQuotaActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type throws, with the field named in the message.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigation_bar, "field 'navigationBar'", NavigationBar.class);
    target.usedQuotaTitleView = Utils.findRequiredViewAsType(source, R.id.used_quota_title, "field 'usedQuotaTitleView'", TextView.class);
    target.usedQuotaValueView = Utils.findRequiredViewAsType(source, R.id.used_quota_value, "field 'usedQuotaValueView'", TextView.class);
    target.availableQuotaTitleView = Utils.findRequiredViewAsType(source, R.id.available_quota_title, "field 'availableQuotaTitleView'", TextView.class);
    target.availableQuotaValueView = Utils.findRequiredViewAsType(source, R.id.available_quota_value, "field 'availableQuotaValueView'", TextView.class);
  }

  /**
   * A second call throws IllegalStateException because the first call nulls target. After
   * unbinding, the activity's five view fields are null.
   */
  @Override
  @CallSuper
  public void unbind() {
    MemberQuotaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.usedQuotaTitleView = null;
    target.usedQuotaValueView = null;
    target.availableQuotaTitleView = null;
    target.availableQuotaValueView = null;
  }
}
