/*
 * Binds a LoginAndVersionView. The login view is stored both as a field and as the click source,
 * with a debounced listener that calls onLogin. The logout and version views are stored as fields.
 * unbind nulls all three fields and detaches the login listener, and throws IllegalStateException
 * if the binding was already cleared.
 */
package com.lanmeto.music2gather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class LoginAndVersionView_ViewBinding implements Unbinder {
  private LoginAndVersionView target;

  /**
   * Keeps the login view so unbind can detach its listener after the target is cleared.
   */
  private View view2131231212;

  @UiThread
  public LoginAndVersionView_ViewBinding(LoginAndVersionView target) {
    this(target, target);
  }

  @UiThread
  public LoginAndVersionView_ViewBinding(final LoginAndVersionView target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the loginView field and the onLogin click, as the error text names
    // both.
    view = Utils.findRequiredView(source, R.id.login, "field 'loginView' and method 'onLogin'");
    target.loginView = view;
    view2131231212 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    target.logoutView = Utils.findRequiredView(source, R.id.logout, "field 'logoutView'");
    target.versionView = Utils.findRequiredViewAsType(source, R.id.version, "field 'versionView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginAndVersionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginView = null;
    target.logoutView = null;
    target.versionView = null;

    // Detaching drops the listener, which had captured the target, from the login view.
    view2131231212.setOnClickListener(null);
    view2131231212 = null;
  }
}
