/*
 * Supplies the two REST client interfaces to the app's Dagger graph, each built by ServiceFactory
 * against the API host taken from the host type stored in PrefsHelper.
 */
package com.lanmeto.music2gather.di;

import android.support.annotation.NonNull;

import com.lanmeto.music2gather.data.api.M2GService;
import com.lanmeto.music2gather.data.api.M2GServiceLegacy;
import com.lanmeto.music2gather.data.api.ServiceFactory;
import com.lanmeto.music2gather.helper.PrefsHelper;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ApiModule {

    @Provides
    @Singleton
    @NonNull
    M2GService providesM2GService(PrefsHelper prefsHelper) {
        // With @Singleton the host is read once, when the service is first requested; the instance
        // keeps that host even if the stored host type later changes.
        return ServiceFactory.createRetrofitService(M2GService.class, prefsHelper.getHostType().getApiHost());
    }

    @Provides
    @Singleton
    @NonNull
    M2GServiceLegacy providesM2GLegacyService(PrefsHelper prefsHelper) {
        // Same host lookup as above, but built through the legacy Retrofit builder.
        return ServiceFactory.createLegacyRetrofitService(M2GServiceLegacy.class, prefsHelper.getHostType().getApiHost());
    }
}
