/*
 * Sets the prefsHelper field of a BlueToothPedalDialog from a stored Provider, with one get per
 * injectMembers call. The static setter can also assign a given PrefsHelper directly, without a
 * provider.
 */
package com.lanmeto.music2gather.fragments;

import com.lanmeto.music2gather.helper.PrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BlueToothPedalDialog_MembersInjector implements MembersInjector<BlueToothPedalDialog> {
  private final Provider<PrefsHelper> prefsHelperProvider;

  public BlueToothPedalDialog_MembersInjector(Provider<PrefsHelper> prefsHelperProvider) {  
    this.prefsHelperProvider = prefsHelperProvider;
  }

  public static MembersInjector<BlueToothPedalDialog> create(Provider<PrefsHelper> prefsHelperProvider) {  
    return new BlueToothPedalDialog_MembersInjector(prefsHelperProvider);
  }

  @Override
  public void injectMembers(BlueToothPedalDialog instance) {  
    // The value comes from the provider at injection time, not when this injector was built.
    injectPrefsHelper(instance, prefsHelperProvider.get());
  }

  public static void injectPrefsHelper(
      BlueToothPedalDialog instance, PrefsHelper prefsHelper) {
    instance.prefsHelper = prefsHelper;
  }
}
