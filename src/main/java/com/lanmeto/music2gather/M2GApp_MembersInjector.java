/*
 * Dagger member injector that sets M2GApp's preferences field from its provider when onCreate
 * calls appComponent.inject.
 */
package com.lanmeto.music2gather;

import com.lanmeto.music2gather.helper.PrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class M2GApp_MembersInjector implements MembersInjector<M2GApp> {
  private final Provider<PrefsHelper> prefsHelperProvider;

  public M2GApp_MembersInjector(Provider<PrefsHelper> prefsHelperProvider) {
    this.prefsHelperProvider = prefsHelperProvider;
  }

  public static MembersInjector<M2GApp> create(Provider<PrefsHelper> prefsHelperProvider) {
    return new M2GApp_MembersInjector(prefsHelperProvider);
  }

  @Override
  public void injectMembers(M2GApp instance) {
    // Calls get once per injection and assigns the result to the package-private field.
    injectPrefsHelper(instance, prefsHelperProvider.get());
  }

  public static void injectPrefsHelper(M2GApp instance, PrefsHelper prefsHelper) {
    instance.prefsHelper = prefsHelper;
  }
}
