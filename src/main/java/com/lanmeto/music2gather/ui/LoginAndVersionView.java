/*
 * Row with login and logout entries and a version label. The constructor inflates and binds the
 * layout, hides logout, and writes a fixed version name and number into the label. Clicking login
 * opens the sign-in screen through SignInActivity's companion.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.SignInActivity;

public class LoginAndVersionView extends LinearLayout {

  @BindView(R.id.login)
  View loginView;

  @BindView(R.id.logout)
  View logoutView;

  @BindView(R.id.version)
  TextView versionView;

  public LoginAndVersionView(Context context) {
    this(context, null);
  }

  public LoginAndVersionView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LoginAndVersionView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    View rootView = inflate(context, R.layout.view_login_and_version, this);
    ButterKnife.bind(this, rootView);

    // Logout starts hidden, and nothing in this class shows it again.
    logoutView.setVisibility(GONE);
    // Produces "Version:1.14.11 (10153)"; both values are literals here, not read from the
    // package.
    String versionText = String.format(
        "Version:%s (%d)", "1.14.11", Integer.valueOf(10153));
    versionView.setText(versionText);
  }

  @OnClick(R.id.login)
  void onLogin() {
    SignInActivity.Companion.open(getContext());
  }
}
