/*
 * Downloads course 3 as user 2, stops the stub server, then turns on offline mode in My learnings.
 * The list must shrink from 2 rows to the one download, and the edit button must show. Tapping
 * that row must start CourseDetailActivity for course 3, which this test builds and which must
 * load the course from unzipped local files, including a cover path under the unzip root. The
 * server is restarted in finally so later tests can reach it.
 */
package com.lanmeto.music2gather.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.fragments.b1.course.CourseFragment;
import com.lanmeto.music2gather.helper.CommonUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Offline mode in My learnings lists the downloads, and one opens from its local files, with the server out of reach. */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest {

    @Before
    public void setUp() {
        OfflineSteps.clearDownloads();
    }

    @Test
    public void offlineModeListsAndOpensDownloadedCourseWithServerStopped() {
        MainActivity main = OfflineSteps.openMyTab("bob@example.com", "bob12345");
        RecyclerView list = OfflineSteps.learnings(main);
        // Both learnings are listed online, and only one of them is downloaded next.
        assertEquals(2, list.getAdapter().getItemCount());
        OfflineSteps.download(main, DownloadCourseTest.CANON, 3);

        // Stopping the server after the download leaves the local files as the only source for
        // what follows.
        StubServer.stop();
        try {
            OfflineSteps.toggleOffline(main);
            assertEquals(main.getString(R.string.prompt_offline_hint), OfflineSteps.dialogMessage());
            AppLauncher.idle(300);
            // Offline, the list keeps only the downloaded course.
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, OfflineSteps.myFragment(main).getView().findViewById(R.id.navi_edit).getVisibility());

            OfflineSteps.row(list, DownloadCourseTest.CANON).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(CourseDetailActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(3, opened.getIntExtra("course_id", 0));

            // The course opens from its downloaded files (recording and camera allowed, as the course screen asks).
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
            // The activity is built from the started intent, because Robolectric does not launch
            // it by itself.
            CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class, opened).setup().get();
            AppLauncher.waitUntil("the course from local files", () -> course.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CourseFragment);
            // The course intro is a child fragment in the CourseFragment's own container.
            Fragment intro = ((CourseFragment) course.getSupportFragmentManager().findFragmentById(R.id.container)).getChildFragmentManager().findFragmentById(R.id.container);
            assertEquals(DownloadCourseTest.CANON, ((TextView) intro.getView().findViewById(R.id.titleView)).getText().toString());
            String cover = course.getAbstractProduct().getCover();
            // The cover path serves as the failure message; it must lie under the unzip root and
            // exist as a file.
            assertTrue(cover, cover.startsWith(CommonUtils.getUnzipRootDir(course).getPath()) && new File(cover).isFile());
        } finally {
            StubServer.start();
        }
    }
}
