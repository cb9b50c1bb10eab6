/*
 * Copies six collaborators from Dagger providers into the fields a CheckLoginActivity inherits
 * from BaseActivity. Each field is written through the static setters of
 * BaseActivity_MembersInjector. The providers are stored at construction and are resolved only
 * when injectMembers runs, so one injector can serve many activity instances.
 */
package com.lanmeto.music2gather.activities;

import com.lanmeto.music2gather.data.ModelRepo;
import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.rx.RxBus;
import com.lanmeto.music2gather.rx.RxNotificationCenter;
import com.lanmeto.music2gather.rx.RxUserCenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckLoginActivity_MembersInjector implements MembersInjector<CheckLoginActivity> {
  private final Provider<PrefsHelper> prefsHelperProvider;

  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<RxNotificationCenter> notificationCenterProvider;

  private final Provider<RxUserCenter> userCenterProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<ModelRepo> modelRepoProvider;

  /**
   * Only stores the providers. Because none is null-checked, a null provider surfaces later as a
   * NullPointerException inside injectMembers.
   */
  public CheckLoginActivity_MembersInjector(
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<RxNotificationCenter> notificationCenterProvider,
      Provider<RxUserCenter> userCenterProvider,
      Provider<RxBus> rxBusProvider,
      Provider<ModelRepo> modelRepoProvider) {
    this.prefsHelperProvider = prefsHelperProvider;
    this.apiManagerProvider = apiManagerProvider;
    this.notificationCenterProvider = notificationCenterProvider;
    this.userCenterProvider = userCenterProvider;
    this.rxBusProvider = rxBusProvider;
    this.modelRepoProvider = modelRepoProvider;
  }

  /**
   * Factory equivalent to the constructor that returns the interface type.
   */
  public static MembersInjector<CheckLoginActivity> create(
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<RxNotificationCenter> notificationCenterProvider,
      Provider<RxUserCenter> userCenterProvider,
      Provider<RxBus> rxBusProvider,
      Provider<ModelRepo> modelRepoProvider) {
    return new CheckLoginActivity_MembersInjector(
        prefsHelperProvider,
        apiManagerProvider,
        notificationCenterProvider,
        userCenterProvider,
        rxBusProvider,
        modelRepoProvider);
  }

  @Override
  public void injectMembers(CheckLoginActivity instance) {
    // Resolves each provider once per call in the same fixed order as
    // BaseActivity_MembersInjector. Re-injecting an activity overwrites the values it already
    // holds.
    BaseActivity_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseActivity_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseActivity_MembersInjector.injectNotificationCenter(instance, notificationCenterProvider.get());
    BaseActivity_MembersInjector.injectUserCenter(instance, userCenterProvider.get());
    BaseActivity_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseActivity_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
  }
}
