package com.lanmeto.music2gather;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import rx.plugins.RxJavaPlugins;

/**
 * Runs before Robolectric creates M2GApp for a test (registered in META-INF/services). RxJava 1's
 * plugins are static and outlive a test, so the error handler M2GApp.onCreate registers is cleared
 * first; otherwise every test after the first in a JVM fails with "Another strategy was already
 * registered".
 */
public class RxPluginsReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        RxJavaPlugins.getInstance().reset();
    }
}
