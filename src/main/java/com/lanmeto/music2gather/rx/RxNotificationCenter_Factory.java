/*
 * Dagger factory that builds RxNotificationCenter from two providers, fetching an ApiManager and
 * an RxUserCenter for each instance.
 */
package com.lanmeto.music2gather.rx;

import com.lanmeto.music2gather.data.api.ApiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RxNotificationCenter_Factory implements Factory<RxNotificationCenter> {
    private final Provider<ApiManager> apiManagerProvider;

    private final Provider<RxUserCenter> userCenterProvider;

    public RxNotificationCenter_Factory(Provider<ApiManager> apiManagerProvider, Provider<RxUserCenter> userCenterProvider) {
        this.apiManagerProvider = apiManagerProvider;
        this.userCenterProvider = userCenterProvider;
    }

    @Override
    public RxNotificationCenter get() {
        // Each get() fetches fresh dependencies and builds a new instance; keeping one @Singleton
        // instance happens outside this class.
        return new RxNotificationCenter(apiManagerProvider.get(), userCenterProvider.get());
    }

    public static Factory<RxNotificationCenter> create(Provider<ApiManager> apiManagerProvider, Provider<RxUserCenter> userCenterProvider) {
        return new RxNotificationCenter_Factory(apiManagerProvider, userCenterProvider);
    }
}
