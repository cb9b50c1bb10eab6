/*
 * Supplies FilterItemHelper for Dagger from providers of its two dependencies. get() pulls a value
 * from each provider and constructs a new helper on every call. create only wraps the providers,
 * and newFilterItemHelper builds directly from values already in hand.
 */
package com.lanmeto.music2gather.helper;

import com.lanmeto.music2gather.data.api.ApiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilterItemHelper_Factory implements Factory<FilterItemHelper> {
  private final Provider<PrefsHelper> prefsHelperProvider;

  private final Provider<ApiManager> apiManagerProvider;

  public FilterItemHelper_Factory(
      Provider<PrefsHelper> prefsHelperProvider, Provider<ApiManager> apiManagerProvider) {
    this.prefsHelperProvider = prefsHelperProvider;
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public FilterItemHelper get() {
    // Each call constructs a new FilterItemHelper and draws fresh values from both providers.
    return new FilterItemHelper(prefsHelperProvider.get(), apiManagerProvider.get());
  }

  public static Factory<FilterItemHelper> create(
      Provider<PrefsHelper> prefsHelperProvider, Provider<ApiManager> apiManagerProvider) {
    return new FilterItemHelper_Factory(prefsHelperProvider, apiManagerProvider);
  }

  /** Proxies {@link FilterItemHelper#FilterItemHelper} */
  public static FilterItemHelper newFilterItemHelper(PrefsHelper prefsHelper, ApiManager apiManager) {
    return new FilterItemHelper(prefsHelper, apiManager);
  }
}
