/*
 * Drives the account screen, which shows the stored user's profile, login method, coins and
 * role-dependent menu entries, or a login prompt when no user is stored. onResume loads the user
 * from Realm by the uid in preferences, renders it through setUser and registers this fragment as
 * that object's change listener, so later Realm updates re-render through onChange until onPause
 * unregisters it. A connectivity stream triggers a user fetch whenever the network reports a
 * change while logged in, and a logout event from the user center clears the screen. Most menu
 * clicks open another activity; editProfile packs the current field values into the intent.
 */
package com.lanmeto.music2gather.fragments.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.AboutActivity;
import com.lanmeto.music2gather.activities.DebugActivity;
import com.lanmeto.music2gather.activities.EditProfileActivity;
import com.lanmeto.music2gather.activities.GenQRCodeActivity;
import com.lanmeto.music2gather.activities.LedgerAccountActivity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.MembershipActivity;
import com.lanmeto.music2gather.activities.MyCoinsActivity;
import com.lanmeto.music2gather.activities.SignInActivity;
import com.lanmeto.music2gather.data.event.AuthChanged;
import com.lanmeto.music2gather.data.store.RLMUser;
import com.lanmeto.music2gather.fragments.BaseFragment;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.helper.QuickAlert;
import com.lanmeto.music2gather.options.FieldType;
import com.lanmeto.music2gather.options.Gender;
import com.lanmeto.music2gather.options.HostType;
import com.lanmeto.music2gather.options.LoginBy;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.LoadingView;
import com.lanmeto.music2gather.ui.M2GProgressDialog;
import com.lanmeto.music2gather.ui.MenuItemView;
import com.lanmeto.music2gather.view.activities.WebViewActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;
import com.tbruyelle.rxpermissions.RxPermissions;

import hugo.weaving.DebugLog;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Also acts as the Realm change listener for the single RLMUser held in the user field.
 */
public class MyAccountFragment extends BaseFragment implements RealmChangeListener<RLMUser> {

    /**
     * Counts taps on the version label toward opening the debug screen; it lives only as long as
     * this fragment instance.
     */
    private int versionClickCount = 0;

    @BindView(R.id.loading) LoadingView loadingView;
    @BindView(R.id.connection_error_and_retry) View connectionErrorAndRetryView;

    @BindView(R.id.banner) ImageView bannerView;
    @BindView(R.id.avatar) ImageView avatarView;
    @BindView(R.id.email) MenuItemView emailView;
    @BindView(R.id.name) MenuItemView nameView;
    @BindView(R.id.uid) TextView uidView;

    @BindView(R.id.accountEmailView) TextView accountEmailView;

    @BindView(R.id.gen_qrcode) MenuItemView genQrcodeMenuItemView;
    @BindView(R.id.payments) MenuItemView paymentsMenuItemView;

    @BindView(R.id.login) View loginView;
    @BindView(R.id.logout) View logoutView;
    @BindView(R.id.profile) View profileView;
    @BindView(R.id.stagingLabel) View stagingLabelView;

    @BindString(R.string.email_is_unbind) String noEmailText;
    @BindString(R.string.gender_boy) String boyText;
    @BindString(R.string.gender_girl) String girlText;

    @BindView(R.id.my_coins) MenuItemView myCoinsView;

    @BindView(R.id.birthday) MenuItemView birthdayView;
    @BindView(R.id.location) MenuItemView locationView;
    @BindView(R.id.gender) MenuItemView genderView;
    @BindView(R.id.about_me) MenuItemView aboutMeView;

    @BindString(R.string.field_default_name) String nameDefault;
    @BindString(R.string.field_default_birthday) String birthdayDefault;
    @BindString(R.string.field_default_location) String locationDefault;
    @BindString(R.string.field_default_gender) String genderDefault;
    @BindString(R.string.field_default_about_me) String aboutMeDefault;

    @BindView(R.id.version) TextView versionView;

    /**
     * The user registered as change listener in onResume; onPause must remove the listener from
     * this same object.
     */
    private RLMUser user;

    @SuppressLint("DefaultLocale")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        ButterKnife.bind(this, view);

        // The retry view starts hidden; setLoading also hides it when loading begins, and nothing
        // in this class shows it again.
        connectionErrorAndRetryView.setVisibility(View.GONE);
        versionView.setText(String.format("Version:%s_%s_wc (%d)",
                "1.14.11", "6ea296fd", 10153));

        // The version label gets its listener in code, not through @OnClick like the other views.
        versionView.setOnClickListener(v -> onVersionClicked());

        // Only LOGOUT events are acted on: they arrive on the main thread and call setUser(null),
        // which swaps the profile for the login button.
        getUserCenter().authChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .filter(authChanged -> authChanged == AuthChanged.LOGOUT)
                .subscribe(authChanged -> setUser(null), RxUtils.silentError());

        return view;
    }

    // Tapping the version label more than 10 times opens the debug screen
    private void onVersionClicked() {
        versionClickCount++;
        Timber.v("Version Clicked! %d", versionClickCount);

        // The check is strictly greater than 10, so the eleventh tap opens the debug screen and
        // resets the count to 0; the next eleven taps are needed again.
        if (versionClickCount > 10) {
            versionClickCount = 0;
            startActivity(new Intent(getContext(), DebugActivity.class));
        }
    }

    @Override public void onResume() {
        super.onResume();

        // The staging label is re-evaluated on each resume, so a host type changed on another
        // screen shows up when the user returns.
        HostType hostType = getPrefsHelper().getHostType();
        if (HostType.STAGING == hostType) {
            stagingLabelView.setVisibility(View.VISIBLE);
        } else {
            stagingLabelView.setVisibility(View.GONE);
        }

        // Re-reads the user each time the fragment resumes; a null result (no stored user for the
        // uid) renders the logged-out state.
        user = RLMUser.findById(getPrefsHelper().getUid());
        setUser(user);

        if (user != null) {
            user.addChangeListener(this);
        }

        // Each connectivity emission while logged in starts fetchUser on the io scheduler; the
        // fetched value is ignored by the empty subscriber, and errors are swallowed by
        // silentError.
        ReactiveNetwork.observeNetworkConnectivity(M2GApp.getInstance())
                .filter(connectivity -> getUserCenter().isLoggedIn())
                .observeOn(Schedulers.io())
                .flatMap(connectivity -> getUserCenter().fetchUser())
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe(fetchedUser -> {
                }, RxUtils.silentError());
    }

    /**
     * Shows a progress dialog, then asks the server to log out.
     */
    private void logout() {
        final ProgressDialog dialog = M2GProgressDialog.show(getActivity());

        getApiManager().logout()
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe(response -> {
                }, throwable -> {
                    // Both the error and completion paths dismiss the dialog and call the user
                    // center's logout, so the local session ends whether or not the server call
                    // succeeds.
                    throwable.printStackTrace();
                    Timber.e(throwable.toString());
                    dialog.dismiss();
                    getUserCenter().logout();
                }, () -> {
                    dialog.dismiss();
                    getUserCenter().logout();
                });
    }

    @Override public void onPause() {
        if (user != null) {
            // Removes the listener added in onResume so the paused fragment no longer re-renders
            // on Realm changes.
            user.removeChangeListener(this);
        }

        super.onPause();
    }

    @OnClick(R.id.retry)
    void onRetry() {
    }

    @OnClick(R.id.login)
    public void onLogin() {
        startActivity(new Intent(getContext(), SignInActivity.class));
    }

    @OnClick(R.id.logout)
    void onLogout() {
        // The logout only runs after the user confirms the cancelable alert.
        QuickAlert.cancelable(this, R.string.alert_confirm_logout, this::logout);
    }

    @OnClick(R.id.help)
    void onHelp() {
        // The help page is opened through runWithInternetConnection, which passes the activity to
        // the lambda; the lambda's return value is null.
        runWithInternetConnection(activity -> {
            WebViewActivity.open(activity, getString(R.string.link_help));
            return null;
        });
    }

    @OnClick(R.id.gen_qrcode)
    void onGenQRCode() {
        // The QR screen opens only once the product request emits a value; if the request fails,
        // silentError swallows the error and nothing opens.
        getApiManager().getProducts()
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe(s -> {
                    startActivity(new Intent(getContext(), GenQRCodeActivity.class));
                }, RxUtils.silentError());
    }

    @OnClick(R.id.email)
    void onEmailClick() {
        // Opens its own Realm instance for the lookup and closes it in finally, so the instance is
        // released even if editProfile throws.
        final Realm realm = Realm.getDefaultInstance();
        try {
            // Email editing is offered only while the user center has a current user in this
            // Realm.
            if (getUserCenter().currentUser(realm) != null) {
                editProfile(FieldType.EMAIL);
            }
        } finally {
            realm.close();
        }
    }

    @OnClick(R.id.my_coins)
    void onMyCoins() {
        startActivity(new Intent(getContext(), MyCoinsActivity.class));
    }

    @OnClick(R.id.upgrade)
    void onUpgrade() {
        startActivity(new Intent(getContext(), MembershipActivity.class));
    }

    @OnClick(R.id.change_banner)
    void onChangeBanner() {
        // Returns early when the fragment has no view, for example after it has been detached.
        View view = getView();
        if (view == null) {
            return;
        }
        View changeBannerView = view.findViewById(R.id.change_banner);
        if (changeBannerView != null) {
            // The hosting activity is cast to MainActivity, which performs the banner change using
            // the clicked view.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.changeBanner(changeBannerView);
            }
        }
    }

    @OnClick(R.id.change_avatar)
    void onChangeAvatar() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Asks for camera and storage permissions; the filter lets only a granted result
            // through, so a denial does nothing.
            new RxPermissions(activity)
                    .request(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .filter(granted -> granted)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(granted -> {
                        // The view is looked up again inside the callback because the permission
                        // result can arrive after the fragment's view is gone.
                        View view = getView();
                        if (view != null) {
                            View changeAvatarView = ButterKnife.findById(view, R.id.change_avatar);
                            ((MainActivity) getActivity()).changeAvatar(changeAvatarView);
                        }
                    });
        }
    }

    @OnClick(R.id.name)
    void onName() {
        editProfile(FieldType.NAME);
    }

    @OnClick(R.id.birthday)
    void onBirthday() {
        final Context context = getContext();
        if (context != null) {
            // The picker opens on today's date, not on the stored birthday.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // The callback ignores the y, m, d arguments and reads the chosen date from the picker
            // through CommonUtils.getDateFromDatePicker.
            DatePickerDialog dialog = new DatePickerDialog(context,
                    (picker, y, m, d) -> setUserBirthday(CommonUtils.getDateFromDatePicker(picker)),
                    year,
                    month,
                    day);
            dialog.show();
        }
    }

    @OnClick(R.id.location)
    void onLocation() {
        editProfile(FieldType.LOCATION);
    }

    @OnClick(R.id.gender)
    void onGender() {
        editProfile(FieldType.GENDER);
    }

    @OnClick(R.id.about_me)
    public void onAboutMe() {
        editProfile(FieldType.ABOUT_ME);
    }

    @OnClick(R.id.settings)
    void onAboutUs() {
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    @OnClick(R.id.password)
    void onPassword() {
        editProfile(FieldType.PASSWORD);
    }

    @OnClick(R.id.payments)
    void onPayments() {
        startActivity(new Intent(getContext(), LedgerAccountActivity.class));
    }

    private void setUserBirthday(@NonNull Date date) {
        // Sends the new birthday to the user center under a progress dialog.
        final ProgressDialog dialog = M2GProgressDialog.show(getContext());
        getUserCenter().setBirthday(date)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(birthday -> dialog.dismiss())
                .doOnError(t -> dialog.dismiss())
                .subscribe(new Action1<Date>() {
                    @Override public void call(Date birthday) {
                    }
                }, RxUtils.silentError());

    }

    /**
     * Opens EditProfileActivity for one field, passing its current value so the editor can start
     * from it; nothing opens when no user is stored for the uid.
     */
    private void editProfile(int fieldType) {
        final RLMUser user = RLMUser.findById(getPrefsHelper().getUid());
        if (user != null) {
            Intent intent = new Intent(getContext(), EditProfileActivity.class);
            intent.putExtra("field_type", fieldType);
            // Only NAME, ABOUT_ME, LOCATION and GENDER add value extras; LOCATION adds two, so
            // editProfile(FieldType.LOCATION) sends field_type, country and city. EMAIL and
            // PASSWORD send only field_type.
            if (fieldType == FieldType.NAME) {
                intent.putExtra("name", user.realmGet$name());
            } else if (FieldType.ABOUT_ME == fieldType) {
                intent.putExtra("about_me", user.realmGet$introduction());
            } else if (FieldType.LOCATION == fieldType) {
                intent.putExtra("country", user.realmGet$country());
                intent.putExtra("city", user.realmGet$city());
            } else if (FieldType.GENDER == fieldType) {
                intent.putExtra("gender", user.realmGet$gender());
            }
            startActivity(intent);
        }
    }

    /**
     * Loading hides the retry view and shows the spinner; passing false only hides the spinner and
     * leaves the retry view as it was.
     */
    void setLoading(boolean loading) {
        if (loading) {
            connectionErrorAndRetryView.setVisibility(View.GONE);
            loadingView.show();
        } else {
            loadingView.hide();
        }
    }

    @SuppressLint("DefaultLocale")
    private void setUser(@Nullable RLMUser user) {
        if (user != null) {
            // The account line names the login method: the bound email for EMAIL logins, a fixed
            // label for Facebook or Weixin.
            LoginBy loginBy = LoginBy.from(user.realmGet$method());

            if (loginBy == LoginBy.EMAIL) {
                accountEmailView.setVisibility(View.VISIBLE);
                accountEmailView.setText(getString(R.string.bind_method, user.realmGet$email()));
            } else if (LoginBy.FACEBOOK == loginBy) {
                accountEmailView.setText(getString(R.string.bind_method, "Facebook"));
            } else if (LoginBy.WEIXIN == loginBy) {
                String weixinText = getString(R.string.weixin);
                accountEmailView.setText(getString(R.string.bind_method, weixinText));
            }

            loginView.setVisibility(View.GONE);

            logoutView.setVisibility(View.VISIBLE);
            profileView.setVisibility(View.VISIBLE);

            // Each MenuItemView.setText call passes the user's value and a default string.
            nameView.setText(user.realmGet$name(), nameDefault);

            // The email row's next indicator is turned on when the account email is empty, while
            // the row shows the contact email.
            emailView.setNextIndicatorVisible(TextUtils.isEmpty(user.realmGet$email()));
            emailView.setText(user.realmGet$contactEmail(),
                    getString(R.string.commonly_use_email));

            myCoinsView.setCredits(user.realmGet$coins());
            uidView.setText(String.format("UID:%d", user.realmGet$id()));

            // The birthday row is reset to its default first, so a birthday removed on a later
            // render does not leave the old date showing.
            birthdayView.setText(null, birthdayDefault);
            if (user.realmGet$birthday() != null) {
                // Uses the default locale's date style.
                DateFormat format = DateFormat.getDateInstance();
                birthdayView.setText(format.format(user.realmGet$birthday()), birthdayDefault);
            }
            locationView.setText(user.getLocation(), locationDefault);
            // Any gender code that Gender.from maps to neither BOY nor GIRL leaves the row at its
            // default text.
            Gender gender = Gender.from(user.realmGet$gender());
            if (Gender.BOY == gender) {
                genderView.setText(boyText, genderDefault);
            } else if (Gender.GIRL == gender) {
                genderView.setText(girlText, genderDefault);
            } else {
                genderView.setText(null, genderDefault);
            }
            aboutMeView.setText(user.realmGet$introduction(), aboutMeDefault);

            // Avatar and banner fall back to bundled drawables through safelyLoadImage.
            safelyLoadImage(user.realmGet$avatar(), R.drawable.img_head_defaul, avatarView);
            safelyLoadImage(user.realmGet$banner(), R.drawable.img_bg_defaul, bannerView);

            // Both role-dependent rows are hidden first and then re-shown by role, so a re-render
            // after a role is lost hides them again.
            genQrcodeMenuItemView.setVisibility(View.GONE);
            paymentsMenuItemView.setVisibility(View.GONE);

            // Sellers and publishers see payments; only sellers see the QR code entry. For a
            // publisher who is not a seller: payments shown, QR hidden, coins divider on, payments
            // divider off.
            myCoinsView.setDividerVisibility(user.realmGet$isSeller() || user.realmGet$isPublisher());
            if (user.realmGet$isSeller() || user.realmGet$isPublisher()) {
                paymentsMenuItemView.setVisibility(View.VISIBLE);
            }
            paymentsMenuItemView.setDividerVisibility(user.realmGet$isSeller());
            if (user.realmGet$isSeller()) {
                genQrcodeMenuItemView.setVisibility(View.VISIBLE);
            }
        } else {
            // With no user, only the login entry is shown; the profile fields keep whatever text
            // they had but stay hidden.
            logoutView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            profileView.setVisibility(View.GONE);
        }
    }

    /**
     * The same drawable is used as placeholder and as error image, so a null or failing url leaves
     * the default picture in place.
     */
    void safelyLoadImage(String url, int imageId, @NonNull ImageView imageView) {
        Glide.with(this).load(url)
                .apply(new RequestOptions().placeholder(imageId).error(imageId))
                .into(imageView);
    }

    @DebugLog
    @Override public void onChange(RLMUser user) {
        setUser(user);
    }
}
