/*
 * Adapts ApiModule's legacy-service method to Dagger's Factory interface. It keeps the module and
 * a PrefsHelper provider, resolves the helper on each get() call, and passes it to the module
 * method. A static proxy offers the same call without the factory object.
 */
package com.lanmeto.music2gather.di;

import com.lanmeto.music2gather.data.api.M2GServiceLegacy;
import com.lanmeto.music2gather.helper.PrefsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiModule_ProvidesM2GLegacyServiceFactory implements Factory<M2GServiceLegacy> {
    private final ApiModule module;
    /**
     * Resolved only inside get(), not when the factory is constructed.
     */
    private final Provider<PrefsHelper> prefsHelperProvider;

    public ApiModule_ProvidesM2GLegacyServiceFactory(ApiModule module,
                                                     Provider<PrefsHelper> prefsHelperProvider) {
        this.module = module;
        this.prefsHelperProvider = prefsHelperProvider;
    }

    @Override
    public M2GServiceLegacy get() {
        // A null result from the module method throws a NullPointerException carrying this message
        // instead of entering the graph.
        return Preconditions.checkNotNull(
                module.providesM2GLegacyService(prefsHelperProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<M2GServiceLegacy> create(ApiModule module,
                                                   Provider<PrefsHelper> prefsHelperProvider) {
        return new ApiModule_ProvidesM2GLegacyServiceFactory(module, prefsHelperProvider);
    }

    /** Proxies {@link ApiModule#providesM2GLegacyService(PrefsHelper)}. */
    public static M2GServiceLegacy proxyProvidesM2GLegacyService(
            ApiModule instance, PrefsHelper prefsHelper) {
        // Unlike get(), this path skips the null check.
        return instance.providesM2GLegacyService(prefsHelper);
    }
}
