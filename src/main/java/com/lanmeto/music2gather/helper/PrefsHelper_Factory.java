/*
 * Builds PrefsHelper objects for Dagger. Each get() pulls a SharedPreferences and an RxBus from
 * the stored providers and passes them to the PrefsHelper constructor.
 */
package com.lanmeto.music2gather.helper;

import android.content.SharedPreferences;

import com.lanmeto.music2gather.rx.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrefsHelper_Factory implements Factory<PrefsHelper> {
  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<RxBus> rxBusProvider;

  public PrefsHelper_Factory(
      Provider<SharedPreferences> preferencesProvider, Provider<RxBus> rxBusProvider) {
    this.preferencesProvider = preferencesProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public PrefsHelper get() {
    // Every call constructs a new PrefsHelper; nothing is cached at this level.
    return new PrefsHelper(preferencesProvider.get(), rxBusProvider.get());
  }

  /**
   * Only wraps the two providers; nothing is resolved until get() is called.
   */
  public static Factory<PrefsHelper> create(
      Provider<SharedPreferences> preferencesProvider, Provider<RxBus> rxBusProvider) {
    return new PrefsHelper_Factory(preferencesProvider, rxBusProvider);
  }
}
