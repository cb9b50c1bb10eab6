/*
 * Dagger member injector that fills the four injected fields of LifeCycleCallback. A component
 * gets it through create, passing one Provider per field. injectMembers then calls get on each
 * provider once and assigns the result through the matching static method. The order is fixed: API
 * manager, preferences, notification center, then user center. The static methods also let a
 * caller set a single field directly.
 */
package com.lanmeto.music2gather;

import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.rx.RxNotificationCenter;
import com.lanmeto.music2gather.rx.RxUserCenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class M2GApp_LifeCycleCallback_MembersInjector implements MembersInjector<M2GApp.LifeCycleCallback> {
  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<PrefsHelper> prefsHelperProvider;

  private final Provider<RxNotificationCenter> notificationCenterProvider;

  private final Provider<RxUserCenter> userCenterProvider;

  public M2GApp_LifeCycleCallback_MembersInjector(
      Provider<ApiManager> apiManagerProvider,
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<RxNotificationCenter> notificationCenterProvider,
      Provider<RxUserCenter> userCenterProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.prefsHelperProvider = prefsHelperProvider;
    this.notificationCenterProvider = notificationCenterProvider;
    this.userCenterProvider = userCenterProvider;
  }

  public static MembersInjector<M2GApp.LifeCycleCallback> create(
      Provider<ApiManager> apiManagerProvider,
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<RxNotificationCenter> notificationCenterProvider,
      Provider<RxUserCenter> userCenterProvider) {
    return new M2GApp_LifeCycleCallback_MembersInjector(
        apiManagerProvider,
        prefsHelperProvider,
        notificationCenterProvider,
        userCenterProvider);
  }

  @Override
  public void injectMembers(M2GApp.LifeCycleCallback instance) {
    // Each injection asks the providers again; whether this returns shared instances depends on
    // how the providers are scoped.
    injectApiManager(instance, apiManagerProvider.get());
    injectPrefsHelper(instance, prefsHelperProvider.get());
    injectNotificationCenter(instance, notificationCenterProvider.get());
    injectUserCenter(instance, userCenterProvider.get());
  }

  /**
   * Writes the package-private field directly, which only works because this class is in the same
   * package as M2GApp.
   */
  public static void injectApiManager(M2GApp.LifeCycleCallback instance, ApiManager apiManager) {
    instance.apiManager = apiManager;
  }

  public static void injectPrefsHelper(M2GApp.LifeCycleCallback instance, PrefsHelper prefsHelper) {
    instance.prefsHelper = prefsHelper;
  }

  public static void injectNotificationCenter(M2GApp.LifeCycleCallback instance,
      RxNotificationCenter notificationCenter) {
    instance.notificationCenter = notificationCenter;
  }

  public static void injectUserCenter(M2GApp.LifeCycleCallback instance,
      RxUserCenter userCenter) {
    instance.userCenter = userCenter;
  }
}
