/*
 * A Dagger factory for Context. get and the static proxy both call providesContext on the
 * AppModule they are given, and throw with the shown message if it returns null. create wraps a
 * module in a new factory.
 */
package com.lanmeto.music2gather.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Exposes AppModule's Context, which is the Application, as a Dagger factory.
 */
public final class AppModule_ProvidesContextFactory implements Factory<Context> {
    private final AppModule module;

    public AppModule_ProvidesContextFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(
                module.providesContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(AppModule module) {
        return new AppModule_ProvidesContextFactory(module);
    }

    /** Proxies {@link AppModule#providesContext()}. */
    public static Context proxyProvidesContext(AppModule instance) {
        return Preconditions.checkNotNull(
                instance.providesContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
