/*
 * Copies six collaborators from Dagger providers into a BaseActivity's fields. The static inject
 * methods are where the fields are actually written. Because they are public, the injectors for
 * subclasses reuse them, as B1DetailActivity and CheckLoginActivity do here, instead of writing
 * the fields themselves. injectMembers resolves every provider and passes each value to its setter
 * in a fixed order. Since the setters use direct field access, the BaseActivity fields must be
 * visible inside this package.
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

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<PrefsHelper> prefsHelperProvider;

  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<RxNotificationCenter> notificationCenterProvider;

  private final Provider<RxUserCenter> userCenterProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<ModelRepo> modelRepoProvider;

  /**
   * Holds the providers without resolving any of them; values are fetched only during
   * injectMembers.
   */
  public BaseActivity_MembersInjector(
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
   * Factory equivalent to the constructor, typed as the MembersInjector interface.
   */
  public static MembersInjector<BaseActivity> create(
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<RxNotificationCenter> notificationCenterProvider,
      Provider<RxUserCenter> userCenterProvider,
      Provider<RxBus> rxBusProvider,
      Provider<ModelRepo> modelRepoProvider) {
    return new BaseActivity_MembersInjector(
        prefsHelperProvider,
        apiManagerProvider,
        notificationCenterProvider,
        userCenterProvider,
        rxBusProvider,
        modelRepoProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // get() runs once per provider per call, in the same order the subclass injectors use. A
    // provider that throws stops injection partway, leaving the earlier fields set and the later
    // ones untouched.
    injectPrefsHelper(instance, prefsHelperProvider.get());
    injectApiManager(instance, apiManagerProvider.get());
    injectNotificationCenter(instance, notificationCenterProvider.get());
    injectUserCenter(instance, userCenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
    injectModelRepo(instance, modelRepoProvider.get());
  }

  /**
   * A plain field write with no null check, so passing null leaves the field null. It needs no
   * injector instance, which is what lets the subclass injectors call it statically.
   */
  public static void injectPrefsHelper(BaseActivity instance, PrefsHelper prefsHelper) {
    instance.prefsHelper = prefsHelper;
  }

  public static void injectApiManager(BaseActivity instance, ApiManager apiManager) {
    instance.apiManager = apiManager;
  }

  public static void injectNotificationCenter(
      BaseActivity instance, RxNotificationCenter notificationCenter) {
    instance.notificationCenter = notificationCenter;
  }

  public static void injectUserCenter(BaseActivity instance, RxUserCenter userCenter) {
    instance.userCenter = userCenter;
  }

  public static void injectRxBus(BaseActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectModelRepo(BaseActivity instance, ModelRepo modelRepo) {
    instance.modelRepo = modelRepo;
  }
}
