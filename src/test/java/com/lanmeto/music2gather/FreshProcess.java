package com.lanmeto.music2gather;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import rx.plugins.RxJavaPlugins;

/**
 * Robolectric plug-in (META-INF/services) run before each test creates M2GApp: on a device the
 * application starts once per process, but here every test starts it again in one JVM, and
 * M2GApp registers a process-wide RxJava error handler, so the previous test's one is dropped.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        RxJavaPlugins.getInstance().reset();
    }
}
