/*
 * The host's part (not a stand-in of the app): a device creates M2GApp once per process, but one
 * test JVM creates one per test, and RxJava 1 refuses a second registerErrorHandler. Under
 * Robolectric (robolectric.properties) the latest M2GApp's handler replaces the earlier one.
 */
package stubserver;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

@Implements(value = RxJavaPlugins.class, isInAndroidSdk = false)
public class ShadowRxJavaPlugins {
    @RealObject private RxJavaPlugins realObject;

    @Implementation
    @SuppressWarnings("unchecked")
    protected void registerErrorHandler(RxJavaErrorHandler impl) throws ReflectiveOperationException {
        Field f = RxJavaPlugins.class.getDeclaredField("errorHandler");
        f.setAccessible(true);
        ((AtomicReference<RxJavaErrorHandler>) f.get(realObject)).set(impl);
    }
}
