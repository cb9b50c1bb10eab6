/*
 * Copies six collaborators from Dagger providers into the fields a B1DetailActivity inherits from
 * BaseActivity. The providers are kept at construction, either directly or through create. Each
 * one is asked for a value only when injectMembers runs, so one injector can serve many activity
 * instances. The field writes are delegated to the static setters of BaseActivity_MembersInjector
 * rather than done here.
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

public final class B1DetailActivity_MembersInjector implements MembersInjector<B1DetailActivity> {
  private final Provider<PrefsHelper> prefsHelperProvider;

  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<RxNotificationCenter> notificationCenterProvider;

  private final Provider<RxUserCenter> userCenterProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<ModelRepo> modelRepoProvider;

  /**
   * Only stores the providers and calls none of them. There is no null check, so a null provider
   * shows up later as a NullPointerException inside injectMembers.
   */
  public B1DetailActivity_MembersInjector(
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
   * Static factory that does the same as the constructor but hands the result back as the
   * MembersInjector interface type.
   */
  public static MembersInjector<B1DetailActivity> create(
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<RxNotificationCenter> notificationCenterProvider,
      Provider<RxUserCenter> userCenterProvider,
      Provider<RxBus> rxBusProvider,
      Provider<ModelRepo> modelRepoProvider) {
    return new B1DetailActivity_MembersInjector(
        prefsHelperProvider,
        apiManagerProvider,
        notificationCenterProvider,
        userCenterProvider,
        rxBusProvider,
        modelRepoProvider);
  }

  @Override
  public void injectMembers(B1DetailActivity instance) {
    // Each provider's get() is called once per injection, in this order: prefs, API, notification
    // center, user center, bus, repo. Whether repeated injections receive the same object depends
    // on how each provider is bound. The setters are plain field writes, so injecting the same
    // activity twice replaces the earlier values.
    BaseActivity_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseActivity_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseActivity_MembersInjector.injectNotificationCenter(instance, notificationCenterProvider.get());
    BaseActivity_MembersInjector.injectUserCenter(instance, userCenterProvider.get());
    BaseActivity_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseActivity_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
  }
}
