/*
 * Supplies a LandscapeFragment with the six dependencies that are set through
 * BaseFragment_MembersInjector. The providers are fixed at construction. Each injectMembers call
 * asks every provider for one value and passes it to the matching BaseFragment_MembersInjector
 * method, always in the same order. No field declared in LandscapeFragment itself is injected
 * here.
 */
package com.lanmeto.music2gather.fragments.b1;

import com.lanmeto.music2gather.data.ModelRepo;
import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.fragments.BaseFragment_MembersInjector;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.rx.RxBus;
import com.lanmeto.music2gather.rx.RxNotificationCenter;
import com.lanmeto.music2gather.rx.RxUserCenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LandscapeFragment_MembersInjector implements MembersInjector<LandscapeFragment> {
  private final Provider<PrefsHelper> prefsHelperProvider;

  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<RxNotificationCenter> notificationCenterProvider;

  private final Provider<RxUserCenter> userCenterProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<ModelRepo> modelRepoProvider;

  public LandscapeFragment_MembersInjector(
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
   * Static factory equivalent to the constructor, returned through the MembersInjector interface.
   */
  public static MembersInjector<LandscapeFragment> create(
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<RxNotificationCenter> notificationCenterProvider,
      Provider<RxUserCenter> userCenterProvider,
      Provider<RxBus> rxBusProvider,
      Provider<ModelRepo> modelRepoProvider) {
    return new LandscapeFragment_MembersInjector(
        prefsHelperProvider,
        apiManagerProvider,
        notificationCenterProvider,
        userCenterProvider,
        rxBusProvider,
        modelRepoProvider);
  }

  @Override
  public void injectMembers(LandscapeFragment instance) {
    BaseFragment_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseFragment_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseFragment_MembersInjector.injectNotificationCenter(instance, notificationCenterProvider.get());
    BaseFragment_MembersInjector.injectUserCenter(instance, userCenterProvider.get());
    BaseFragment_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseFragment_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
  }
}
