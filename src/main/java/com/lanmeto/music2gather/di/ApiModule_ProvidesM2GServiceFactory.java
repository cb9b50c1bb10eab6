/*
 * Adapts ApiModule's main-service method to Dagger's Factory interface. Each get() call resolves
 * PrefsHelper from its provider and passes it to the module method. A static proxy makes the same
 * call with a caller-supplied module.
 */
package com.lanmeto.music2gather.di;

import com.lanmeto.music2gather.data.api.M2GService;
import com.lanmeto.music2gather.helper.PrefsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiModule_ProvidesM2GServiceFactory implements Factory<M2GService> {
    private final ApiModule module;
    private final Provider<PrefsHelper> prefsHelperProvider;

    public ApiModule_ProvidesM2GServiceFactory(ApiModule module, Provider<PrefsHelper> prefsHelperProvider) {
        this.module = module;
        this.prefsHelperProvider = prefsHelperProvider;
    }

    @Override
    public M2GService get() {
        // A null service from the module throws a NullPointerException with this message.
        return Preconditions.checkNotNull(
                module.providesM2GService(prefsHelperProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<M2GService> create(ApiModule module, Provider<PrefsHelper> prefsHelperProvider) {
        return new ApiModule_ProvidesM2GServiceFactory(module, prefsHelperProvider);
    }

    /** Proxies {@link ApiModule#providesM2GService(PrefsHelper)}. */
    public static M2GService proxyProvidesM2GService(
            ApiModule instance, PrefsHelper prefsHelper) {
        // Direct call with no null check, unlike get().
        return instance.providesM2GService(prefsHelper);
    }
}
