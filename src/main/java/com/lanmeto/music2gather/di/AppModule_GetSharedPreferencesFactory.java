/*
 * Wraps AppModule's SharedPreferences method as a Dagger Factory. get() calls the module each time
 * and throws a NullPointerException on null. Because the module holds one instance, repeated calls
 * return the same object.
 */
package com.lanmeto.music2gather.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_GetSharedPreferencesFactory implements Factory<SharedPreferences> {
    private final AppModule module;

    public AppModule_GetSharedPreferencesFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public SharedPreferences get() {
        return Preconditions.checkNotNull(
                module.getSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SharedPreferences> create(AppModule module) {
        return new AppModule_GetSharedPreferencesFactory(module);
    }

    /** Proxies {@link AppModule#getSharedPreferences()}. */
    public static SharedPreferences proxyGetSharedPreferences(AppModule instance) {
        // This path skips the null check that get() applies.
        return instance.getSharedPreferences();
    }
}
