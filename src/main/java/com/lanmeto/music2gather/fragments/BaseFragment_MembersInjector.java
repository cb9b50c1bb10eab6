/*
 * Assigns six services to a BaseFragment: preferences, the API manager, a notification center, a
 * user center, an Rx bus and a model repository. The constructor and create only store one
 * Provider per service. injectMembers then asks each provider for a value and passes it to the
 * matching static setter. Each setter writes one package-visible field directly, so it can also be
 * used alone to set or replace a single dependency.
 */
package com.lanmeto.music2gather.fragments;

import com.lanmeto.music2gather.data.ModelRepo;
import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.rx.RxBus;
import com.lanmeto.music2gather.rx.RxNotificationCenter;
import com.lanmeto.music2gather.rx.RxUserCenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  /**
   * Providers are held instead of values, so each injectMembers call gets a fresh or shared
   * instance according to the provider's own binding.
   */
  private final Provider<PrefsHelper> prefsHelperProvider;

  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<RxNotificationCenter> notificationCenterProvider;

  private final Provider<RxUserCenter> userCenterProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<ModelRepo> modelRepoProvider;

  public BaseFragment_MembersInjector(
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

  public static MembersInjector<BaseFragment> create(
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<RxNotificationCenter> notificationCenterProvider,
      Provider<RxUserCenter> userCenterProvider,
      Provider<RxBus> rxBusProvider,
      Provider<ModelRepo> modelRepoProvider) {  
    return new BaseFragment_MembersInjector(
        prefsHelperProvider,
        apiManagerProvider,
        notificationCenterProvider,
        userCenterProvider,
        rxBusProvider,
        modelRepoProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {  
    // Fields are set in this order with one get per provider per call, so a provider that throws
    // leaves the fields after it unset.
    injectPrefsHelper(instance, prefsHelperProvider.get());
    injectApiManager(instance, apiManagerProvider.get());
    injectNotificationCenter(instance, notificationCenterProvider.get());
    injectUserCenter(instance, userCenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
    injectModelRepo(instance, modelRepoProvider.get());
  }

  public static void injectPrefsHelper(
      BaseFragment instance, PrefsHelper prefsHelper) {
    // Each setter overwrites whatever the field already holds, so injecting the same fragment
    // twice replaces all six references.
    instance.prefsHelper = prefsHelper;
  }

  public static void injectApiManager(
      BaseFragment instance, ApiManager apiManager) {
    instance.apiManager = apiManager;
  }

  public static void injectNotificationCenter(
      BaseFragment instance, RxNotificationCenter notificationCenter) {
    instance.notificationCenter = notificationCenter;
  }

  public static void injectUserCenter(
      BaseFragment instance, RxUserCenter userCenter) {
    instance.userCenter = userCenter;
  }

  public static void injectRxBus(BaseFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectModelRepo(
      BaseFragment instance, ModelRepo modelRepo) {
    instance.modelRepo = modelRepo;
  }
}
