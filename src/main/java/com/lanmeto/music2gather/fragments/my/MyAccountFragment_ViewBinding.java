/*
 * Connects a MyAccountFragment to its inflated layout. The constructor looks up each required view
 * by id, stores it into the fragment's package-visible fields, and installs click listeners that
 * forward to the fragment's handler methods. It also copies eight strings from the layout's
 * resources into the fragment. Every view that gets a listener is also kept in a field of this
 * object, because unbind needs it to detach that listener. Construction must run on the UI thread
 * with the layout already inflated, and unbind undoes all of it once; a second call throws.
 */
package com.lanmeto.music2gather.fragments.my;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.LoadingView;
import com.lanmeto.music2gather.ui.MenuItemView;

public class MyAccountFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private MyAccountFragment target;

  /**
   * Each of these holds a view whose click listener was installed, so unbind can remove it later;
   * several of them, from help to password, have no matching field in the fragment at all.
   */
  private View loginClickView;
  private View logoutClickView;
  private View nameClickView;
  private View emailClickView;
  private View birthdayClickView;
  private View locationClickView;
  private View genderClickView;
  private View aboutMeClickView;
  private View myCoinsClickView;
  private View paymentsClickView;
  private View genQrcodeClickView;
  private View helpClickView;
  private View upgradeClickView;
  private View changeBannerClickView;
  private View retryClickView;
  private View changeAvatarClickView;
  private View aboutUsClickView;
  private View passwordClickView;

  @UiThread
  public MyAccountFragment_ViewBinding(final MyAccountFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each clickable view, because the same view object is both handed
    // to the fragment and kept here for unbind.
    View view;
    // findRequiredView throws IllegalStateException when the id is absent from the layout; the
    // quoted text only feeds that error message.
    target.profileView = Utils.findRequiredView(source, R.id.profile, "field 'profileView'");
    // findRequiredViewAsType also casts, and fails with the same message when the view is not a
    // TextView.
    target.accountEmailView = Utils.findRequiredViewAsType(source, R.id.accountEmailView, "field 'accountEmailView'", TextView.class);
    target.versionView = Utils.findRequiredViewAsType(source, R.id.version, "field 'versionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.login, "field 'loginView' and method 'onLogin'");
    target.loginView = view;
    loginClickView = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables on a later
    // main-thread pass, so a fast double tap calls onLogin once; the flag is shared, so a tap here
    // also briefly blocks the other listeners in this class.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    // Same pattern as login: the untyped view goes to the fragment field, is kept for unbind, and
    // gets the listener.
    view = Utils.findRequiredView(source, R.id.logout, "field 'logoutView' and method 'onLogout'");
    target.logoutView = view;
    logoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogout();
      }
    });
    view = Utils.findRequiredView(source, R.id.name, "field 'nameView' and method 'onName'");
    // The uncast reference gets the listener and is kept for unbind, while the fragment field
    // receives the same view cast to MenuItemView, failing if the layout uses another type.
    target.nameView = Utils.castView(view, R.id.name, "field 'nameView'", MenuItemView.class);
    nameClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onName();
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "field 'emailView' and method 'onEmailClick'");
    target.emailView = Utils.castView(view, R.id.email, "field 'emailView'", MenuItemView.class);
    emailClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.birthday, "field 'birthdayView' and method 'onBirthday'");
    target.birthdayView = Utils.castView(view, R.id.birthday, "field 'birthdayView'", MenuItemView.class);
    birthdayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthday();
      }
    });
    view = Utils.findRequiredView(source, R.id.location, "field 'locationView' and method 'onLocation'");
    target.locationView = Utils.castView(view, R.id.location, "field 'locationView'", MenuItemView.class);
    locationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.gender, "field 'genderView' and method 'onGender'");
    target.genderView = Utils.castView(view, R.id.gender, "field 'genderView'", MenuItemView.class);
    genderClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGender();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_me, "field 'aboutMeView' and method 'onAboutMe'");
    target.aboutMeView = Utils.castView(view, R.id.about_me, "field 'aboutMeView'", MenuItemView.class);
    aboutMeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutMe();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_coins, "field 'myCoinsView' and method 'onMyCoins'");
    target.myCoinsView = Utils.castView(view, R.id.my_coins, "field 'myCoinsView'", MenuItemView.class);
    myCoinsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyCoins();
      }
    });
    // These views are only stored and get no click handling, so unbind just nulls them and this
    // class keeps no reference.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingView'", LoadingView.class);
    target.uidView = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uidView'", TextView.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.banner, "field 'bannerView'", ImageView.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", ImageView.class);
    // Bound as a plain View, so no type check is made for this one or for stagingLabelView.
    target.connectionErrorAndRetryView = Utils.findRequiredView(source, R.id.connection_error_and_retry, "field 'connectionErrorAndRetryView'");
    view = Utils.findRequiredView(source, R.id.payments, "field 'paymentsMenuItemView' and method 'onPayments'");
    target.paymentsMenuItemView = Utils.castView(view, R.id.payments, "field 'paymentsMenuItemView'", MenuItemView.class);
    paymentsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayments();
      }
    });
    view = Utils.findRequiredView(source, R.id.gen_qrcode, "field 'genQrcodeMenuItemView' and method 'onGenQRCode'");
    target.genQrcodeMenuItemView = Utils.castView(view, R.id.gen_qrcode, "field 'genQrcodeMenuItemView'", MenuItemView.class);
    genQrcodeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenQRCode();
      }
    });
    target.stagingLabelView = Utils.findRequiredView(source, R.id.stagingLabel, "field 'stagingLabelView'");
    // For views bound only to a method, the fragment gets no field, so this reference lives solely
    // in helpClickView.
    view = Utils.findRequiredView(source, R.id.help, "method 'onHelp'");
    helpClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.upgrade, "method 'onUpgrade'");
    upgradeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpgrade();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_banner, "method 'onChangeBanner'");
    changeBannerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeBanner();
      }
    });
    view = Utils.findRequiredView(source, R.id.retry, "method 'onRetry'");
    retryClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetry();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_avatar, "method 'onChangeAvatar'");
    changeAvatarClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_us, "method 'onAboutUs'");
    aboutUsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.password, "method 'onPassword'");
    passwordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPassword();
      }
    });

    // The strings are read once from the resources of the layout's context, so the fragment keeps
    // the values for the configuration active at bind time.
    Resources res = source.getContext().getResources();
    target.nameDefault = res.getString(R.string.field_default_name);
    target.birthdayDefault = res.getString(R.string.field_default_birthday);
    target.locationDefault = res.getString(R.string.field_default_location);
    target.genderDefault = res.getString(R.string.field_default_gender);
    target.aboutMeDefault = res.getString(R.string.field_default_about_me);
    target.boyText = res.getString(R.string.gender_boy);
    target.girlText = res.getString(R.string.gender_girl);
    target.noEmailText = res.getString(R.string.email_is_unbind);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAccountFragment target = this.target;
    // Because this.target is cleared right after this check, a second unbind fails here rather
    // than dereferencing the nulled click-view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields lets the views be collected once the fragment's view is
    // destroyed, even while the fragment object lives on.
    target.profileView = null;
    target.accountEmailView = null;
    target.versionView = null;
    target.loginView = null;
    target.logoutView = null;
    target.nameView = null;
    target.emailView = null;
    target.birthdayView = null;
    target.locationView = null;
    target.genderView = null;
    target.aboutMeView = null;
    target.myCoinsView = null;
    target.loadingView = null;
    target.uidView = null;
    target.bannerView = null;
    target.avatarView = null;
    target.connectionErrorAndRetryView = null;
    target.paymentsMenuItemView = null;
    target.genQrcodeMenuItemView = null;
    target.stagingLabelView = null;

    // Each listener is removed before the reference is dropped; the anonymous listeners hold the
    // fragment, so leaving one on a view would keep the fragment reachable through that view.
    loginClickView.setOnClickListener(null);
    loginClickView = null;
    logoutClickView.setOnClickListener(null);
    logoutClickView = null;
    nameClickView.setOnClickListener(null);
    nameClickView = null;
    emailClickView.setOnClickListener(null);
    emailClickView = null;
    birthdayClickView.setOnClickListener(null);
    birthdayClickView = null;
    locationClickView.setOnClickListener(null);
    locationClickView = null;
    genderClickView.setOnClickListener(null);
    genderClickView = null;
    aboutMeClickView.setOnClickListener(null);
    aboutMeClickView = null;
    myCoinsClickView.setOnClickListener(null);
    myCoinsClickView = null;
    paymentsClickView.setOnClickListener(null);
    paymentsClickView = null;
    genQrcodeClickView.setOnClickListener(null);
    genQrcodeClickView = null;
    helpClickView.setOnClickListener(null);
    helpClickView = null;
    upgradeClickView.setOnClickListener(null);
    upgradeClickView = null;
    changeBannerClickView.setOnClickListener(null);
    changeBannerClickView = null;
    retryClickView.setOnClickListener(null);
    retryClickView = null;
    changeAvatarClickView.setOnClickListener(null);
    changeAvatarClickView = null;
    aboutUsClickView.setOnClickListener(null);
    aboutUsClickView = null;
    passwordClickView.setOnClickListener(null);
    passwordClickView = null;
  }
}
