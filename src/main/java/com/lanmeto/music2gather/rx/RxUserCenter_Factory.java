/*
 * Dagger factory that builds RxUserCenter from providers of ApiManager and PrefsHelper, fetching
 * both for each instance.
 */
package com.lanmeto.music2gather.rx;

import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.helper.PrefsHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RxUserCenter_Factory implements Factory<RxUserCenter> {
    private final Provider<ApiManager> apiManagerProvider;

    private final Provider<PrefsHelper> prefsHelperProvider;

    public RxUserCenter_Factory(Provider<ApiManager> apiManagerProvider, Provider<PrefsHelper> prefsHelperProvider) {
        this.apiManagerProvider = apiManagerProvider;
        this.prefsHelperProvider = prefsHelperProvider;
    }

    @Override
    public RxUserCenter get() {
        // Each get() builds a new instance; any caching of it is done by whoever wraps this
        // factory.
        return new RxUserCenter(apiManagerProvider.get(), prefsHelperProvider.get());
    }

    public static Factory<RxUserCenter> create(Provider<ApiManager> apiManagerProvider, Provider<PrefsHelper> prefsHelperProvider) {
        return new RxUserCenter_Factory(apiManagerProvider, prefsHelperProvider);
    }
}
