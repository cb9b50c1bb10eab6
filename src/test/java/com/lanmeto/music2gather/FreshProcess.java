package com.lanmeto.music2gather;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import rx.plugins.RxJavaPlugins;

import stubserver.StubServer;

/**
 * Robolectric plug-in (META-INF/services) run before each test creates M2GApp: on a device the
 * application starts once per process, but here every test starts it again in one JVM. So what a
 * process holds is dropped: M2GApp's process-wide RxJava error handler, and the display size Glide
 * keeps for wrap_content images (a test of another screen size would leave its own); and the
 * server stand-in goes back to its seed, so no test sees what an earlier one changed.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        RxJavaPlugins.getInstance().reset();
        StubServer.reset();
        try {
            Field size = Class.forName("com.bumptech.glide.request.target.ViewTarget$SizeDeterminer").getDeclaredField("maxDisplayLength");
            size.setAccessible(true);
            size.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
