/*
 * The host's part of the start command (not a test: Surefire's default includes do not match the
 * name). Robolectric stands in for the Android device: it loads M2GApp from the manifest, starts
 * the launcher activity, lets its 3 s pass and prints the screen MainActivity then shows.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.IBinder;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.Splash2Activity;
import com.lanmeto.music2gather.download.DownloadService;
import com.lanmeto.music2gather.rx.RxUtils;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** Starts the launcher activity and returns the activity it opens after its delay. */
    public static Activity launch() {
        freshProcess();
        StubServer.start();
        deviceUrlStack();
        // The device's storage: 8 GB free on external storage (StatFs reports nothing otherwise).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        bindDownloadService();
        Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        Intent next = null;
        long end = SystemClock.uptimeMillis() + 10_000;
        while (next == null && SystemClock.uptimeMillis() < end) {
            idle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("the launcher activity opened nothing");
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A new app process starts with ButterKnife's tap debounce open. Robolectric keeps one class
     * loader for all tests, so a tap whose re-enable post never ran (left on a view no longer
     * attached, or dropped with the main looper between tests) would mute every later @OnClick.
     */
    private static void freshProcess() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's URL stack, once per JVM: Android's HttpURLConnection is OkHttp's, which lets a GET
     * ask for chunked streaming (the Facebook SDK's Graph requests do); the JVM's refuses it.
     */
    private static void deviceUrlStack() {
        if (System.getProperties().put("stubserver.urlstack", "okhttp") == null) {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        }
    }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle(50);
        }
    }

    /** Starts the app and signs in through the app's own user center, as its sign-in screen does. */
    public static MainActivity launchSignedIn(String email, String password) {
        MainActivity main = (MainActivity) launch();
        main.userCenter.login(main, email, password).compose(RxUtils.mainAsync()).subscribe(user -> { }, Throwable::printStackTrace);
        waitUntil("sign-in of " + email, () -> main.userCenter.isLoggedIn());
        idle(300);
        return main;
    }

    /** The device's part in bindService: DownloadService created, and its binder handed to binders. */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownloadService.class);
        IBinder binder = Robolectric.buildService(DownloadService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
    }

    /** Runs the main looper for about the given time, letting background work post back. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launch_and_print_screen() {
        Activity main = launch();
        idle(3000);
        System.out.println("Started " + main.getClass().getName() + " under Robolectric; on screen:");
        dump(main.getWindow().getDecorView(), 1);
    }

    private static void dump(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            line.append(" (").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), depth + 1);
        }
    }
}
