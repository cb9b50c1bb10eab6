/*
 * Fills the shared dependencies of a B1Fragment after it has been constructed, following Dagger's
 * MembersInjector contract. Six Providers are captured once, either by the constructor or by
 * create. Each injectMembers call then asks every Provider for a value and passes it to the
 * matching static setter on BaseFragment_MembersInjector. The fields being filled are therefore
 * the ones the base fragment declares, and they stay unset until injectMembers runs on an existing
 * instance.
 */
package com.lanmeto.music2gather.fragments.b1;

import com.lanmeto.music2gather.data.ModelRepo;
import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.fragments.BaseFragment_MembersInjector;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.rx.RxBus;
import com.lanmeto.music2gather.rx.RxNotificationCenter;
import com.lanmeto.music2gather.rx.RxUserCenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class B1Fragment_MembersInjector implements MembersInjector<B1Fragment> {
    /**
     * Providers are stored instead of resolved values, so each injection calls get() again.
     * Whether that returns a shared object or a new one depends on the provider's binding, not on
     * this class.
     */
    private final Provider<PrefsHelper> prefsHelperProvider;

    private final Provider<ApiManager> apiManagerProvider;

    private final Provider<RxNotificationCenter> notificationCenterProvider;

    private final Provider<RxUserCenter> userCenterProvider;

    private final Provider<RxBus> rxBusProvider;

    private final Provider<ModelRepo> modelRepoProvider;

    /**
     * Stores the arguments unchecked, so a null provider only surfaces as a NullPointerException
     * later, when injectMembers calls get() on it.
     */
    public B1Fragment_MembersInjector(
            Provider<PrefsHelper> prefsHelperProvider,
            Provider<ApiManager> apiManagerProvider,
            Provider<RxNotificationCenter> notificationCenterProvider,
            Provider<RxUserCenter> userCenterProvider,
            Provider<RxBus> rxBusProvider,
            Provider<ModelRepo> modelRepoProvider) {
        this.prefsHelperProvider = prefsHelperProvider;
        this.apiManagerProvider = apiManagerProvider;
        this.notificationCenterProvider = notificationCenterProvider;
        this.userCenterProvider = userCenterProvider;
        this.rxBusProvider = rxBusProvider;
        this.modelRepoProvider = modelRepoProvider;
    }

    /**
     * Static factory equivalent to the constructor; the six parameters are positional and must
     * keep the same order as the constructor's.
     */
    public static MembersInjector<B1Fragment> create(
            Provider<PrefsHelper> prefsHelperProvider,
            Provider<ApiManager> apiManagerProvider,
            Provider<RxNotificationCenter> notificationCenterProvider,
            Provider<RxUserCenter> userCenterProvider,
            Provider<RxBus> rxBusProvider,
            Provider<ModelRepo> modelRepoProvider) {
        return new B1Fragment_MembersInjector(
                prefsHelperProvider,
                apiManagerProvider,
                notificationCenterProvider,
                userCenterProvider,
                rxBusProvider,
                modelRepoProvider);
    }

    /**
     * Each of the six setters receives a fresh get() result. Calling this twice on one instance
     * simply overwrites the fields with new provider results.
     */
    @Override
    public void injectMembers(B1Fragment instance) {
        BaseFragment_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
        BaseFragment_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
        BaseFragment_MembersInjector.injectNotificationCenter(instance, notificationCenterProvider.get());
        BaseFragment_MembersInjector.injectUserCenter(instance, userCenterProvider.get());
        BaseFragment_MembersInjector.injectRxBus(instance, rxBusProvider.get());
        BaseFragment_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    }
}
