/*
 * Shows the member quota screen by inflating its layout and binding the navigation bar and the
 * used and available quota views; nothing here fills those views. The activity closes itself when
 * a login change reports a logout.
 */
package com.lanmeto.music2gather.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.NavigationBar;

public class MemberQuotaActivity extends CheckLoginActivity {
	@BindView(R.id.navigation_bar) NavigationBar navigationBar;
	@BindView(R.id.used_quota_title) TextView usedQuotaTitleView;
	@BindView(R.id.used_quota_value) TextView usedQuotaValueView;
	@BindView(R.id.available_quota_title) TextView availableQuotaTitleView;
	@BindView(R.id.available_quota_value) TextView availableQuotaValueView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_quota);
		ButterKnife.bind(this);
	}

	@Override
	protected void onLoginConnectionChanged(@NonNull Change change) {
		if (!change.isLoggedIn) {
			finish();
		}
	}
}
