/*
 * Main screen: a four-page pager that cannot be swiped, driven by a row of bottom tabs. Tab
 * clicks, deep links, logout and the home extra all move the pager. The page-change listener sends
 * each resulting page to onTabChanged, which highlights the matching tab and writes the index to
 * tabIndexSubject and the shared MainViewModel. Rx bus events show or hide the bottom bar, and a
 * notification stream toggles the indicator on the my tab. Avatar and banner changes go from
 * pickImageHelper to cropImageHelper to an upload through the user center, so the activity must
 * forward permission and activity results to the helpers.
 */
package com.lanmeto.music2gather.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.event.HeaderVisibility;
import com.lanmeto.music2gather.data.event.OpenNotification;
import com.lanmeto.music2gather.data.store.RLMPractice;
import com.lanmeto.music2gather.fragments.DashboardFragment;
import com.lanmeto.music2gather.fragments.circles.CirclesFragment;
import com.lanmeto.music2gather.fragments.my.MyFragment;
import com.lanmeto.music2gather.helper.CropImageHelper;
import com.lanmeto.music2gather.helper.PickImageHelper;
import com.lanmeto.music2gather.helper.RemoteLogger;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.LockableViewPager;
import com.lanmeto.music2gather.ui.M2GProgressDialog;
import com.lanmeto.music2gather.ui.MainTab;
import com.lanmeto.music2gather.view.fragments.G0Fragment;
import com.lanmeto.music2gather.viewmodels.MainViewModel;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import io.realm.Realm;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

public class MainActivity extends BaseActivity {
	/**
	 * Page index of the circles fragment. onTabClick requires a login for it, and onLogout leaves
	 * it.
	 */
	private static final int TAB_INDEX_FRIENDS = 2;
	@BindView(R.id.view_pager) LockableViewPager viewPager;
	@BindView(R.id.tab_browse) MainTab browseTab;
	@BindView(R.id.tab_my) MainTab myTab;
	@BindView(R.id.tab_circles) MainTab circlesTab;
	@BindView(R.id.tab_analytics) MainTab analyticsTab;
	@BindView(R.id.bottom_tab_container) View bottomTabContainer;
	@BindDrawable(R.drawable.menu_browse_normal) Drawable tab0Normal;
	@BindDrawable(R.drawable.menu_browse_focus) Drawable tab0Selected;
	@BindDrawable(R.drawable.menu_my_normal) Drawable tab1Normal;
	@BindDrawable(R.drawable.menu_my_focus) Drawable tab1Selected;
	@BindDrawable(R.drawable.menu_friends_normal) Drawable tab2Normal;
	@BindDrawable(R.drawable.menu_friends_focus) Drawable tab2Selected;
	@BindDrawable(R.drawable.menu_manifest_defaul) Drawable tab3Normal;
	@BindDrawable(R.drawable.menu_manifest_focus) Drawable tab3Selected;
	/**
	 * Built in onCreate because it takes the activity. It must exist before any permission or
	 * activity result is forwarded to it.
	 */
	PickImageHelper pickImageHelper;
	@NonNull
	CropImageHelper cropImageHelper = new CropImageHelper();

	/**
	 * Holds the last index passed to onTabChanged. It is seeded with 0, so onLogout can unbox
	 * getValue before any page change without hitting null.
	 */
	private final BehaviorSubject<Integer> tabIndexSubject = BehaviorSubject.create(0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Binding must run before initTabs and the pager setup, because both read the bound views
		// and drawables.
		ButterKnife.bind(this);

		pickImageHelper = new PickImageHelper(this);
		initTabs();

		viewPager.setAdapter(new Adapter(getSupportFragmentManager()));
		// Swiping is locked, so pages change only through setCurrentItem calls.
		viewPager.setSwipeLocked(true);
		viewPager.addOnPageChangeListener(onPageChangeListener);

		// Both subscriptions end with the activity lifecycle and switch to the main thread before
		// touching views. Errors are swallowed.
		notificationChanges() //
				.compose(bindToLifecycle()) //
				.observeOn(AndroidSchedulers.mainThread()) //
				.subscribe(myTab::setIndicatorVisible, RxUtils.silentError());

		getRxBus().subscribe(HeaderVisibility.class) //
				.compose(bindToLifecycle()) //
				.observeOn(AndroidSchedulers.mainThread()) //
				.subscribe(headerVisibility -> {
					if (headerVisibility.visible) {
						showBottomBar();
					} else {
						hideBottomBar();
					}
				}, RxUtils.silentError());

		//handle deep link uri
		final Intent intent = getIntent();
		// A deep link is handled only when the launching intent has the flag extra set to true and
		// also carries a data URI.
		if (intent != null && intent.getBooleanExtra("is_deep_link_flag", false)) {
			final Uri data = intent.getData();
			if (data != null) {
				onDeepLink(data);
			}
		}

	}

	@Override
	protected void onInternetConnectionChanged(boolean isConnected) {
		super.onInternetConnectionChanged(isConnected);

		// The pending-practice check runs only when all three hold: the connection is back, the
		// user is logged in, and the prefs helper reports the check timeout.
		if (isConnected && getUserCenter().isLoggedIn() && getPrefsHelper().isCheckSyncPracticeTimeout()) {
			Timber.v("檢查是否有尚未上傳的練習記錄...");
			// Looks up a practice record not yet uploaded for the current uid. A hit prompts the
			// user; no hit only records the check time.
			final RLMPractice notUpload = RLMPractice.findNotUpload(Realm.getDefaultInstance(), getPrefsHelper().getUid());
			if (notUpload != null) {
				promptReadyToSyncPracticeData();
			} else {
				getPrefsHelper().updateCheckSyncLocalPracticeTimestamp();
				Timber.v("沒有尚未上傳的練習記錄.");
			}
		}
	}

	/**
	 * Confirm opens the sync screen without touching the timestamp. Cancel records the check time,
	 * the same as the nothing-pending path.
	 */
	private void promptReadyToSyncPracticeData() {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(R.string.begin_to_sync_data);
		final MainActivity activity = this;
		dialogBuilder.setPositiveButton(R.string.action_confirm, (dialog, which) -> {
			dialog.dismiss();
			startActivity(new Intent(activity, SyncPracticeActivity.class));
		});
		dialogBuilder.setNegativeButton(R.string.action_cancel, (dialog, which) -> {
			dialog.dismiss();
			getPrefsHelper().updateCheckSyncLocalPracticeTimestamp();
		});
		dialogBuilder.show();
	}

	@Override
	protected void onNewIntent(@NonNull Intent intent) {
		super.onNewIntent(intent);
		Timber.d("onNewIntent");
		// The deep-link flag takes precedence over the home extra. The home case removes its extra
		// from this intent and returns to page 0.
		if (intent.getBooleanExtra("is_deep_link_flag", false)) {
			final Uri data = intent.getData();
			if (data != null) {
				onDeepLink(data);
			}
		} else if (intent.hasExtra("home")) {
			intent.removeExtra("home");
			viewPager.setCurrentItem(0);
		}
	}

	private void onDeepLink(@NonNull Uri data) {
		Timber.v("Data:%s", data.toString());

		final String message = "onDeepLink:" + data.toString();
		RemoteLogger.log(MainActivity.class.getSimpleName(), message);

		if ("m2g://quiz_dashboard".equals(data.toString())) {
			viewPager.setCurrentItem(1);
		} else if (getUserCenter().isLoggedIn()) {
			if (data.toString().equals("m2g://notifications")) {
				viewPager.setCurrentItem(3);
				// The 100 ms timer delays the OpenNotification post, and the call before it, until
				// after the page switch.
				Observable.timer(100, TimeUnit.MILLISECONDS).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
					dismissSplash(0); //splash need to be dismissed
					getRxBus().post(new OpenNotification());
				});
			} else if (data.toString().equals("m2g://friends")) {
				viewPager.setCurrentItem(TAB_INDEX_FRIENDS);
				Observable.timer(100, TimeUnit.MILLISECONDS).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> dismissSplash(0));
			}
		}

	}

	@Override
	protected void onLogout() {
		super.onLogout();
		// Reads the last index recorded by onTabChanged. Only the circles page is left, since it
		// requires a login.
		final int currentTabIndex = tabIndexSubject.getValue();
		if (currentTabIndex == TAB_INDEX_FRIENDS) {
			//jump to Browse tab if the current tab is Friends tab
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the bar on every resume, in case a HeaderVisibility event hid it earlier.
		showBottomBar();
		Timber.d("onResume");
	}

	@Override
	protected void onDestroy() {
		// Detached before super, so no page callbacks reach onTabChanged during teardown.
		viewPager.removeOnPageChangeListener(onPageChangeListener);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		pickImageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both helpers receive every result. pickImageHelper gets the full intent; cropImageHelper
		// gets only the codes.
		pickImageHelper.onActivityResult(requestCode, resultCode, data);
		cropImageHelper.onActivityResult(requestCode, resultCode);
	}

	/**
	 * Banner and avatar differ only in the callback mode, which later chooses the crop arguments
	 * and the upload call.
	 */
	public void changeBanner(View view) {
		final MyImagePickerCallback callback = new MyImagePickerCallback(this, MyImagePickerCallback.BACKGROUND);
		pickImageHelper.openDefaultMenu(this, view, callback);
	}

	public void changeAvatar(View view) {
		final MyImagePickerCallback callback = new MyImagePickerCallback(this, MyImagePickerCallback.AVATAR);
		pickImageHelper.openDefaultMenu(this, view, callback);
	}

	private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		// Stays -1 until the first scroll callback. This lets the very first onPageScrolled select
		// a tab before any onPageSelected fires.
		private int tabPosition = -1;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (tabPosition == -1) {
				onTabChanged(position);
			}
			tabPosition = position;
		}

		@Override
		public void onPageSelected(int position) {
			tabPosition = position;
			onTabChanged(tabPosition);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				onTabChanged(tabPosition);
			}
		}
	};

	private void initTabs() {
		browseTab.setNormalIcon(tab0Normal);
		browseTab.setSelectedIcon(tab0Selected);
		myTab.setNormalIcon(tab1Normal);
		myTab.setSelectedIcon(tab1Selected);
		circlesTab.setNormalIcon(tab2Normal);
		circlesTab.setSelectedIcon(tab2Selected);
		analyticsTab.setNormalIcon(tab3Normal);
		analyticsTab.setSelectedIcon(tab3Selected);

		// Array order, not the view names, decides each tab's page: browse 0, analytics 1, circles
		// 2, my 3. So a click on analyticsTab carries tag 1 and selects page 1, the G0Fragment.
		MainTab[] mainTabs = new MainTab[] {browseTab, analyticsTab, circlesTab, myTab};
		for (int i = 0; i < mainTabs.length; i++) {
			final MainTab tab = mainTabs[i];
			// The index is stored as a view tag and read back in the click listener, so one lambda
			// serves all four tabs.
			tab.setTag(R.id.tag, i);
			tab.setIndicatorVisible(false);
			tab.setOnClickListener(view -> onTabClick((int) view.getTag(R.id.tag)));
		}
	}

	private void onTabClick(int tabIndex) {
		// Index 2 needs a login. When logged out, the alert shows and the pager does not move.
		if (tabIndex == TAB_INDEX_FRIENDS) {
			if (!getUserCenter().isLoggedIn()) {
				getUserCenter().showRequireLoginAlert(this);
			} else {
				setCurrentTabIndex(tabIndex);
			}
		} else {
			setCurrentTabIndex(tabIndex);
		}
	}

	/**
	 * Sets both the pager and the view model. When the page actually changes, the listener runs
	 * onTabChanged, which writes the same index to the view model again.
	 */
	private void setCurrentTabIndex(int tabIndex) {
		viewPager.setCurrentItem(tabIndex);

		MainViewModel viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
		viewModel.setBottomTabIndex(tabIndex);
	}

	private void onTabChanged(int tabPosition) {
		// Uses the same order as initTabs. A tabPosition outside 0..3 throws
		// ArrayIndexOutOfBoundsException.
		MainTab[] mainTabs = new MainTab[] {browseTab, analyticsTab, circlesTab, myTab};
		for (MainTab mainTab : mainTabs) {
			mainTab.setSelected(false);
		}
		mainTabs[tabPosition].setSelected(true);

		// Feeds onLogout, the only reader of this subject in the activity.
		tabIndexSubject.onNext(tabPosition);

		MainViewModel viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
		viewModel.setBottomTabIndex(tabPosition);
	}

	/**
	 * Carries which image slot was requested, so one callback class can route to either upload.
	 */
	private class MyImagePickerCallback implements ImagePickerCallback {
		static final int AVATAR = 0;
		static final int BACKGROUND = 1;

		private final Activity activity;
		private final int mode;

		MyImagePickerCallback(Activity activity, int mode) {
			this.activity = activity;
			this.mode = mode;
		}

		@Override
		public void onImagesChosen(@NonNull List<ChosenImage> images) {
			// Only the first chosen image is used. An empty list throws IndexOutOfBoundsException
			// from get(0).
			final File imageFile = new File(images.get(0).getOriginalPath());
			// Avatars pass 1, 1 to doCrop and banners pass 3, 1. The callback set just before
			// decides which upload receives the cropped file.
			if (mode == AVATAR) {
				cropImageHelper.setCallback(MainActivity.this::uploadAvatar);
				cropImageHelper.doCrop(activity, imageFile, 1, 1);
			} else {
				cropImageHelper.setCallback(MainActivity.this::uploadBackground);
				cropImageHelper.doCrop(activity, imageFile, 3, 1);
			}
		}

		@Override
		public void onError(String s) {

		}
	}

	/**
	 * Shows a progress dialog and uploads through the user center, bound to the lifecycle. The
	 * dialog is dismissed on the first emitted user or on error. The user value is discarded, and
	 * errors go to onError.
	 */
	private void uploadAvatar(@NonNull File avatar) {
		ProgressDialog progressDialog = M2GProgressDialog.show(this);
		getUserCenter().uploadAvatar(this, avatar) //
				.compose(bindToLifecycle()) //
				.compose(RxUtils.mainAsync()) //
				.doOnNext(user -> progressDialog.dismiss()) //
				.doOnError(throwable -> progressDialog.dismiss()) //
				.subscribe(user -> {}, this::onError);
	}

	/**
	 * Same flow as uploadAvatar, but calls setBanner.
	 */
	private void uploadBackground(@NonNull File background) {
		ProgressDialog progressDialog = M2GProgressDialog.show(this);
		getUserCenter().setBanner(this, background) //
				.compose(bindToLifecycle()) //
				.compose(RxUtils.mainAsync()) //
				.doOnNext(user -> progressDialog.dismiss()) //
				.doOnError(throwable -> progressDialog.dismiss()) //
				.subscribe(user -> {}, this::onError);
	}

	public  void dismissSplash(long delayed){
	}

	/**
	 * Slides the bar back to its laid-out position over 250 ms.
	 */
	private void showBottomBar() {
		bottomTabContainer.animate().translationY(0).setDuration(250).start();
	}

	private void hideBottomBar() {
		// Translating by the bar's own height moves it fully below its position. A bar not yet
		// laid out has height 0 and does not move.
		final int height = bottomTabContainer.getHeight();
		bottomTabContainer.animate().translationY(height).setDuration(250).start();
	}

	/**
	 * Holds one instance of each page, created with the adapter and returned by position.
	 * Positions beyond 0..3 yield null, and getCount fixes the pager at four pages.
	 */
	class Adapter extends FragmentPagerAdapter {
		@NonNull DashboardFragment dashboardFragment = new DashboardFragment();
		@NonNull MyFragment myFragment = new MyFragment();
		@NonNull CirclesFragment circlesFragment = new CirclesFragment();
		@NonNull G0Fragment g0Fragment = G0Fragment.newInstance();

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Nullable
		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return dashboardFragment;
			} else if (position == 1) {
				return g0Fragment;
			} else if (position == 2) {
				return circlesFragment;
			} else if (position == 3) {
				return myFragment;
			}

			return null;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return getString(R.string.browse);
			} else if (position == 1) {
				return getString(R.string.my);
			} else if (position == 2) {
				return getString(R.string.circles);
			} else if (position == 3) {
				return getString(R.string.analytics);
			}

			return null;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}
}
