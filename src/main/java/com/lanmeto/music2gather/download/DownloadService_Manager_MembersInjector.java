/*
 * Fills the apiManager and prefsHelper fields of an existing DownloadService.Manager. The
 * constructor and create only keep the two Providers. injectMembers takes one value from each and
 * hands it to a static setter, and either setter can also be called alone to set that one field.
 */
package com.lanmeto.music2gather.download;

import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.helper.PrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadService_Manager_MembersInjector implements MembersInjector<DownloadService.Manager> {
  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<PrefsHelper> prefsHelperProvider;

  public DownloadService_Manager_MembersInjector(
      Provider<ApiManager> apiManagerProvider, Provider<PrefsHelper> prefsHelperProvider) {  
    this.apiManagerProvider = apiManagerProvider;
    this.prefsHelperProvider = prefsHelperProvider;
  }

  public static MembersInjector<DownloadService.Manager> create(
      Provider<ApiManager> apiManagerProvider, Provider<PrefsHelper> prefsHelperProvider) {  
    return new DownloadService_Manager_MembersInjector(apiManagerProvider, prefsHelperProvider);
  }

  @Override
  public void injectMembers(DownloadService.Manager instance) {  
    // Both providers are asked again on every call, so whether two managers share one ApiManager
    // depends on how the provider is bound, not on this class.
    injectApiManager(instance, apiManagerProvider.get());
    injectPrefsHelper(instance, prefsHelperProvider.get());
  }

  public static void injectApiManager(
      DownloadService.Manager instance, ApiManager apiManager) {
    instance.apiManager = apiManager;
  }

  public static void injectPrefsHelper(
      DownloadService.Manager instance, PrefsHelper prefsHelper) {
    instance.prefsHelper = prefsHelper;
  }
}
