/*
 * Wiring for MemoDetailActivity: create keeps seven providers, and injectMembers writes their
 * values into an activity instance. Each injectMembers call asks every provider for a value again
 * through get(), so whether two activities share an object depends on how that provider is scoped.
 * The six base fields are set through BaseActivity_MembersInjector's static setters, and the
 * presenter through this class's own static setter.
 */
package com.lanmeto.music2gather.activities;

import com.lanmeto.music2gather.controller.MemoPresenter;
import com.lanmeto.music2gather.data.ModelRepo;
import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.rx.RxBus;
import com.lanmeto.music2gather.rx.RxNotificationCenter;
import com.lanmeto.music2gather.rx.RxUserCenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills MemoDetailActivity's fields: the six BaseActivity fields go through BaseActivity's own
 * injector, then the memo presenter is set.
 */
public final class MemoDetailActivity_MembersInjector
    implements MembersInjector<MemoDetailActivity> {
  private final Provider<PrefsHelper> prefsHelperProvider;

  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<RxNotificationCenter> notificationCenterProvider;

  private final Provider<RxUserCenter> userCenterProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<ModelRepo> modelRepoProvider;

  /**
   * Read only in injectMembers, once per activity injected.
   */
  private final Provider<MemoPresenter> presenterProvider;

  public MemoDetailActivity_MembersInjector(
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<RxNotificationCenter> notificationCenterProvider,
      Provider<RxUserCenter> userCenterProvider,
      Provider<RxBus> rxBusProvider,
      Provider<ModelRepo> modelRepoProvider,
      Provider<MemoPresenter> presenterProvider) {
    this.prefsHelperProvider = prefsHelperProvider;
    this.apiManagerProvider = apiManagerProvider;
    this.notificationCenterProvider = notificationCenterProvider;
    this.userCenterProvider = userCenterProvider;
    this.rxBusProvider = rxBusProvider;
    this.modelRepoProvider = modelRepoProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Passes its arguments to the constructor in the same order; that order has to match the
   * constructor's parameter list, since the values are matched by position.
   */
  public static MembersInjector<MemoDetailActivity> create(
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<RxNotificationCenter> notificationCenterProvider,
      Provider<RxUserCenter> userCenterProvider,
      Provider<RxBus> rxBusProvider,
      Provider<ModelRepo> modelRepoProvider,
      Provider<MemoPresenter> presenterProvider) {
    return new MemoDetailActivity_MembersInjector(
        prefsHelperProvider,
        apiManagerProvider,
        notificationCenterProvider,
        userCenterProvider,
        rxBusProvider,
        modelRepoProvider,
        presenterProvider);
  }

  /**
   * Every field is set on each call, so injecting the same activity twice replaces all seven
   * values with fresh get() results.
   */
  @Override
  public void injectMembers(MemoDetailActivity instance) {
    BaseActivity_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseActivity_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseActivity_MembersInjector.injectNotificationCenter(
        instance, notificationCenterProvider.get());
    BaseActivity_MembersInjector.injectUserCenter(instance, userCenterProvider.get());
    BaseActivity_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseActivity_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    // The only field the activity adds; onCreate uses it right after injecting.
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Assigns the field directly, so MemoDetailActivity.presenter has to be visible from this
   * package; there is no null check, and a null from the provider is stored as it is.
   */
  public static void injectPresenter(MemoDetailActivity instance, MemoPresenter presenter) {
    instance.presenter = presenter;
  }
}
