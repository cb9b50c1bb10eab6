/*
 * Fills three fields of a BaseViewModel (modelRepo, prefsHelper and userCenter) from providers
 * held since construction. The constructor and create factory only store the providers, and
 * nothing is fetched until injectMembers runs. That method calls get() on each provider and hands
 * the value to the matching static inject method.
 */
package com.lanmeto.music2gather.viewmodels;

import com.lanmeto.music2gather.data.ModelRepo;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.rx.RxUserCenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseViewModel_MembersInjector implements MembersInjector<BaseViewModel> {
  private final Provider<ModelRepo> modelRepoProvider;

  private final Provider<PrefsHelper> prefsHelperProvider;

  private final Provider<RxUserCenter> userCenterProvider;

  public BaseViewModel_MembersInjector(
      Provider<ModelRepo> modelRepoProvider,
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<RxUserCenter> userCenterProvider) {
    this.modelRepoProvider = modelRepoProvider;
    this.prefsHelperProvider = prefsHelperProvider;
    this.userCenterProvider = userCenterProvider;
  }

  public static MembersInjector<BaseViewModel> create(
      Provider<ModelRepo> modelRepoProvider,
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<RxUserCenter> userCenterProvider) {
    return new BaseViewModel_MembersInjector(
        modelRepoProvider, prefsHelperProvider, userCenterProvider);
  }

  @Override
  public void injectMembers(BaseViewModel instance) {
    // Fields are assigned in a fixed order: repo, prefs, then user center. If a provider throws,
    // the fields after it stay unset.
    injectModelRepo(instance, modelRepoProvider.get());
    injectPrefsHelper(instance, prefsHelperProvider.get());
    injectUserCenter(instance, userCenterProvider.get());
  }

  /**
   * Each static inject method writes exactly one field, so a single dependency can be set without
   * calling the other providers.
   */
  public static void injectModelRepo(BaseViewModel instance, ModelRepo modelRepo) {
    instance.modelRepo = modelRepo;
  }

  public static void injectPrefsHelper(BaseViewModel instance, PrefsHelper prefsHelper) {
    instance.prefsHelper = prefsHelper;
  }

  public static void injectUserCenter(BaseViewModel instance, RxUserCenter userCenter) {
    instance.userCenter = userCenter;
  }
}
