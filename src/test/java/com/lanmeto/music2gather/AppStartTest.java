/*
 * Starts the app through the stub launcher under Robolectric. Checks that it lands on
 * MainActivity's first page, with the new-courses list filled from the stub server's courses
 * table.
 */
package com.lanmeto.music2gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.activities.MainActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** M2GApp, the launcher Splash2Activity, then MainActivity's store home from the server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainActivityWithStoreHomeFromServer() {
        Activity main = AppLauncher.launch();
        assertTrue(main instanceof MainActivity);
        // Page 0 of the main pager is the store home.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());

        RecyclerView newCourses = main.findViewById(R.id.recyclerNewCoursesView);
        // Polls for at most 100 rounds until the adapter exists and holds items. A load that never
        // arrives therefore fails at the asserts below instead of hanging.
        for (int i = 0; i < 100 && (newCourses.getAdapter() == null || newCourses.getAdapter().getItemCount() == 0); i++) {
            AppLauncher.idle(100);
        }
        // One more round lets pending work settle, so child views exist when getChildAt(0) is
        // read.
        AppLauncher.idle(200);
        Set<String> serverTitles = new HashSet<>();
        for (JsonObject course : StubServer.db().table("courses")) {
            serverTitles.add(course.get("title").getAsString());
        }
        assertTrue(newCourses.getAdapter().getItemCount() > 1);
        TextView firstTitle = newCourses.getChildAt(0).findViewById(R.id.title);
        // The shown title doubles as the failure message, so a mismatch prints what was displayed.
        assertTrue(firstTitle.getText().toString(), serverTitles.contains(firstTitle.getText().toString()));
    }
}
