/*
 * Builds ModelRepo instances for the dependency injector. The four providers given to the
 * constructor are stored, and each get() asks every provider for a value and passes the values, in
 * the same order, to the ModelRepo constructor. No instance is cached here, so whether get() hands
 * out a shared repository depends on the providers and on how this factory is wrapped.
 */
package com.lanmeto.music2gather.data;

import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.data.api.M2GService;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.rx.RxUserCenter;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class ModelRepo_Factory implements Factory<ModelRepo> {
  private final Provider<M2GService> m2GServiceProvider;

  private final Provider<RxUserCenter> userCenterProvider;

  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<PrefsHelper> prefsHelperProvider;

  public ModelRepo_Factory(
      Provider<M2GService> m2GServiceProvider,
      Provider<RxUserCenter> userCenterProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<PrefsHelper> prefsHelperProvider) {  
    this.m2GServiceProvider = m2GServiceProvider;
    this.userCenterProvider = userCenterProvider;
    this.apiManagerProvider = apiManagerProvider;
    this.prefsHelperProvider = prefsHelperProvider;
  }

  @Override
  public ModelRepo get() {  
    return new ModelRepo(
        m2GServiceProvider.get(), userCenterProvider.get(), apiManagerProvider.get(), prefsHelperProvider.get());
  }

  public static Factory<ModelRepo> create(
      Provider<M2GService> m2GServiceProvider,
      Provider<RxUserCenter> userCenterProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<PrefsHelper> prefsHelperProvider) {  
    return new ModelRepo_Factory(m2GServiceProvider, userCenterProvider, apiManagerProvider, prefsHelperProvider);
  }
}
