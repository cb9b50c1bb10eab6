/*
 * Builds ApiManager instances from two providers. Every get() fetches a legacy service and a prefs
 * helper from them and passes both, in that order, to the ApiManager constructor; nothing is
 * cached here.
 */
package com.lanmeto.music2gather.data.api;

import com.lanmeto.music2gather.helper.PrefsHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class ApiManager_Factory implements Factory<ApiManager> {
  private final Provider<M2GServiceLegacy> m2GServiceLegacyProvider;

  private final Provider<PrefsHelper> prefsHelperProvider;

  public ApiManager_Factory(
      Provider<M2GServiceLegacy> m2GServiceLegacyProvider,
      Provider<PrefsHelper> prefsHelperProvider) {  
    this.m2GServiceLegacyProvider = m2GServiceLegacyProvider;
    this.prefsHelperProvider = prefsHelperProvider;
  }

  @Override
  public ApiManager get() {  
    return new ApiManager(m2GServiceLegacyProvider.get(), prefsHelperProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, typed as the Factory interface.
   */
  public static Factory<ApiManager> create(
      Provider<M2GServiceLegacy> m2GServiceLegacyProvider,
      Provider<PrefsHelper> prefsHelperProvider) {  
    return new ApiManager_Factory(m2GServiceLegacyProvider, prefsHelperProvider);
  }
}
