/*
 * Test helpers that walk a user's path through the course screens under Robolectric. A link goes
 * into DeepLinkActivity, and each later screen is built from the start request the previous one
 * made. Waits poll the UI until lists, tabs or dialogs reach the expected state. scorePage builds
 * on openLink and follow, and course builds on scorePage, so the chain runs from score link to
 * detail, to course list, to course detail. mediaAsDeviceReports makes the shadow MediaPlayer take
 * durations from WAV headers. playUntil and confirm let time pass until a condition or an alert
 * holds, and each fails with an AssertionError after a wall-clock limit.
 */
package com.lanmeto.music2gather.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseBundlesActivity;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.activities.DeepLinkActivity;
import com.lanmeto.music2gather.activities.L1Activity;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppLauncher;

/** Follows the screens a user opens: the next started activity, built as the device would. */
public final class Screens {
    private Screens() {}

    /**
     * Takes and consumes the next start request recorded on from's shadow and checks that it
     * targets cls. It then builds cls from that same intent through setup, so the new screen gets
     * its extras. It fails if from started nothing.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    /**
     * Same as next, for callers that need only the activity and not the controller for later
     * lifecycle steps.
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return next(from, cls).get();
    }

    /**
     * Robolectric's MediaPlayer plays nothing: each data source reports the length its WAV header
     * gives, as a device's player would, and prepares at once.
     */
    static void mediaAsDeviceReports() {
        // The provider is asked once per data source. The shadow's DataSource keeps the path or
        // URL in its dataSource field, which is read here by reflection. The second MediaInfo
        // argument is the preparation delay, zero so prepare completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(wavMillis(ReflectionHelpers.getField(ds, "dataSource")), 0));
    }

    /**
     * Reads the first 44 bytes, the standard header of a PCM WAV file, from an http(s) URL or a
     * local path. Any read failure becomes an AssertionError naming the source, including a file
     * shorter than 44 bytes, where readFully throws EOFException.
     */
    private static int wavMillis(String source) {
        byte[] h = new byte[44];
        try (InputStream in = source.startsWith("http") ? new URL(source).openStream() : new FileInputStream(source)) {
            new DataInputStream(in).readFully(h);
        } catch (Exception e) {
            throw new AssertionError("cannot read " + source, e);
        }
        // WAV header fields are little-endian: offset 40 holds the data size in bytes and offset
        // 28 the byte rate. So 176400 data bytes at 88200 bytes per second give 176400 * 1000 /
        // 88200 = 2000 ms, and the long multiply keeps large files from overflowing int before the
        // divide.
        ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
        return (int) (b.getInt(40) * 1000L / b.getInt(28));
    }

    /** Lets play time pass (the device clock) in small steps until the condition holds. */
    static void playUntil(String what, BooleanSupplier condition) {
        // The 30-second limit is wall-clock time, separate from the simulated clock advanced
        // below, so a condition that never holds fails instead of looping forever.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out playing until " + what);
            // Small 20 ms steps of the device clock keep the point where the condition first holds
            // within about 20 ms of simulated time, instead of jumping far past it.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            AppLauncher.idle(30);
        }
    }

    /** A link tapped outside the app: DeepLinkActivity dispatches it. */
    static DeepLinkActivity openLink(String uri) {
        // An implicit VIEW intent with the link as data. DeepLinkActivity is built straight from
        // it, as if the system had resolved the link, and follow then takes the start request it
        // makes.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();
    }

    /** m2g://scores/{id}/detail, then its courses button: the score page with its list loaded. */
    static CourseBundlesActivity scorePage(int scoreId, int courses) {
        L1Activity l1 = follow(openLink("m2g://scores/" + scoreId + "/detail"), L1Activity.class);
        // A non-empty title marks the score details as loaded, so the courses button is not
        // clicked before the screen has its data.
        AppLauncher.waitUntil("score detail", () -> ((TextView) l1.findViewById(R.id.titleView)).getText().length() > 0);
        l1.findViewById(R.id.coursesButton).performClick();
        CourseBundlesActivity page = follow(l1, CourseBundlesActivity.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The adapter count reaching courses means the data arrived. The child count reaching
        // courses means the rows were laid out, so callers can use getChildAt by row. Both waits
        // use equality, so courses must be the exact number.
        AppLauncher.waitUntil("courses of score " + scoreId, () -> list.getAdapter().getItemCount() == courses);
        AppLauncher.waitUntil("rows shown", () -> list.getChildCount() == courses);
        return page;
    }

    /** The score page's course in the given row, opened and loaded (its tabs shown). */
    public static ActivityController<CourseDetailActivity> course(int scoreId, int courses, int row) {
        // Recording, storage and camera, as the user allowed them when the app first asked.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        CourseBundlesActivity page = scorePage(scoreId, courses);
        ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
        // The start request is taken from page, the screen whose row was clicked. The controller
        // is returned so callers can drive further lifecycle steps of the course screen.
        ActivityController<CourseDetailActivity> c = next(page, CourseDetailActivity.class);
        TabLayout tabs = c.get().findViewById(R.id.tab_layout_1);
        // Loaded means more than one tab and a visible content view. The extra idle lets work
        // queued by the tab setup finish before the caller taps anything.
        AppLauncher.waitUntil("course loaded", () -> tabs.getTabCount() > 1 && c.get().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        AppLauncher.idle(300);
        return c;
    }

    /**
     * Clicks the parent of the tab's custom view, which is the tab's own view, so selection goes
     * through the same click a user tap makes. The tab must have a custom view.
     */
    static void tapTab(TabLayout tabs, int i) {
        ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
        AppLauncher.idle(300);
    }

    /**
     * A tab counts as locked when the lock container inside its custom view is visible.
     */
    static boolean locked(TabLayout tabs, int i) {
        return tabs.getTabAt(i).getCustomView().findViewById(R.id.lock_container).getVisibility() == View.VISIBLE;
    }

    /** The support AlertDialog now showing, or null. */
    static AlertDialog alert() {
        // Only the latest dialog is looked at: if it is not a support AlertDialog or has been
        // dismissed, the result is null even if an earlier alert is still on screen.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for an alert with the given message and taps its positive button. */
    static void confirm(Activity a, int messageRes) {
        String text = a.getString(messageRes);
        long end = System.currentTimeMillis() + 15_000;
        // Idles until the showing alert's message equals the text, so an unrelated alert does not
        // count. After 15 seconds of wall time the error reports the latest dialog and, for an
        // alert, its message and whether it is showing.
        while (alert() == null || !text.equals(message(alert()))) {
            if (System.currentTimeMillis() > end) {
                Dialog d = ShadowDialog.getLatestDialog();
                throw new AssertionError("no dialog \"" + text + "\"; latest: " + d + (d instanceof AlertDialog ? " " + message((AlertDialog) d) + " showing=" + d.isShowing() : ""));
            }
            AppLauncher.idle(50);
        }
        // The idle after the click lets the app act on the answer before the test goes on.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppLauncher.idle(200);
    }
}
