/*
 * Fills the apiManager, prefsHelper and filterItemHelper fields of a FilterPicker from three
 * stored Providers. injectMembers gets one value from each and passes it to a static setter for
 * that field. The setters write the picker's package-visible fields directly and can be called
 * alone.
 */
package com.lanmeto.music2gather.fragments;

import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.helper.FilterItemHelper;
import com.lanmeto.music2gather.helper.PrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilterPicker_MembersInjector implements MembersInjector<FilterPicker> {
  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<PrefsHelper> prefsHelperProvider;

  private final Provider<FilterItemHelper> filterItemHelperProvider;

  public FilterPicker_MembersInjector(
      Provider<ApiManager> apiManagerProvider,
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<FilterItemHelper> filterItemHelperProvider) {  
    // Only references are stored here, and no provider is queried until injectMembers, so building
    // the injector creates no dependencies.
    this.apiManagerProvider = apiManagerProvider;
    this.prefsHelperProvider = prefsHelperProvider;
    this.filterItemHelperProvider = filterItemHelperProvider;
  }

  public static MembersInjector<FilterPicker> create(
      Provider<ApiManager> apiManagerProvider,
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<FilterItemHelper> filterItemHelperProvider) {  
    return new FilterPicker_MembersInjector(
        apiManagerProvider, prefsHelperProvider, filterItemHelperProvider);
  }

  @Override
  public void injectMembers(FilterPicker instance) {  
    // FilterPicker reads filterItemHelper in onStart, so injection has to reach the instance
    // before the fragment starts.
    injectApiManager(instance, apiManagerProvider.get());
    injectPrefsHelper(instance, prefsHelperProvider.get());
    injectFilterItemHelper(instance, filterItemHelperProvider.get());
  }

  public static void injectApiManager(
      FilterPicker instance, ApiManager apiManager) {
    instance.apiManager = apiManager;
  }

  public static void injectPrefsHelper(
      FilterPicker instance, PrefsHelper prefsHelper) {
    instance.prefsHelper = prefsHelper;
  }

  public static void injectFilterItemHelper(
      FilterPicker instance, FilterItemHelper filterItemHelper) {
    instance.filterItemHelper = filterItemHelper;
  }
}
