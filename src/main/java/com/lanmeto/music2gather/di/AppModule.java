/*
 * Puts the Application into the Dagger graph, typed both as Application and as Context, along with
 * one private SharedPreferences file. The module has to be built with the Application before the
 * component is created.
 */
package com.lanmeto.music2gather.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppModule {

    private final static String LOGIN_PREF = "LoginPreference";
    private Application application;
    private final SharedPreferences sharedPreferences;

    public AppModule(@NonNull Application application) {
        this.application = application;
        // The file is opened once here, so every injection of SharedPreferences receives this same
        // object.
        sharedPreferences = application.getSharedPreferences(LOGIN_PREF, Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    Application providesApplication() {
        return application;
    }

    @Provides
    @Singleton
    Context providesContext() {
        // Returns the same object as providesApplication, typed as Context.
        return application;
    }

    @Provides
    @Singleton
    SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
