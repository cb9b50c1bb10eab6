/*
 * Fills PracticePresenter's two injected fields, apiManager and prefsHelper, from Dagger
 * providers; the presenter's constructor triggers this through the app injector.
 */
package com.lanmeto.music2gather.controller;

import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.helper.PrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PracticePresenter_MembersInjector implements MembersInjector<PracticePresenter> {
  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<PrefsHelper> prefsHelperProvider;

  public PracticePresenter_MembersInjector(
      Provider<ApiManager> apiManagerProvider, Provider<PrefsHelper> prefsHelperProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.prefsHelperProvider = prefsHelperProvider;
  }

  public static MembersInjector<PracticePresenter> create(
      Provider<ApiManager> apiManagerProvider, Provider<PrefsHelper> prefsHelperProvider) {
    return new PracticePresenter_MembersInjector(apiManagerProvider, prefsHelperProvider);
  }

  @Override
  public void injectMembers(PracticePresenter instance) {
    // Each value is taken from its provider at injection time and assigned directly to the
    // package-visible field.
    injectApiManager(instance, apiManagerProvider.get());
    injectPrefsHelper(instance, prefsHelperProvider.get());
  }

  /**
   * The static setters let the fields be set individually without going through the providers.
   */
  public static void injectApiManager(PracticePresenter instance, ApiManager apiManager) {
    instance.apiManager = apiManager;
  }

  public static void injectPrefsHelper(PracticePresenter instance, PrefsHelper prefsHelper) {
    instance.prefsHelper = prefsHelper;
  }
}
