package com.lanmeto.music2gather.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** J35: offline mode in My learnings lists the downloads, with the server out of reach. */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest {

    @Before
    public void setUp() {
        OfflineSteps.clearDownloads();
    }

    @Test
    public void offlineModeListsDownloadedCourseWithServerStopped() {
        MainActivity main = OfflineSteps.openMyTab("bob@example.com", "bob12345");
        RecyclerView list = OfflineSteps.learnings(main);
        assertEquals(2, list.getAdapter().getItemCount());
        OfflineSteps.download(main, DownloadCourseTest.CANON, 3);

        StubServer.stop();
        try {
            OfflineSteps.toggleOffline(main);
            assertEquals(main.getString(R.string.prompt_offline_hint), OfflineSteps.dialogMessage());
            AppLauncher.idle(300);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, OfflineSteps.myFragment(main).getView().findViewById(R.id.navi_edit).getVisibility());

            OfflineSteps.row(list, DownloadCourseTest.CANON).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(CourseDetailActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(3, opened.getIntExtra("course_id", 0));
        } finally {
            StubServer.start();
        }
    }
}
