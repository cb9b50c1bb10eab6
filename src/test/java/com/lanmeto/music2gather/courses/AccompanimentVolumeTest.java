package com.lanmeto.music2gather.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.AccompanimentVolumeActivity;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.controller.AccompanimentPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;

/**
 * (its own open() has no caller), so the test calls that open() from the course screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccompanimentVolumeTest {

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void volumeScreenListsTheCourseTracks() {
        AppLauncher.launchSignedIn("alice@example.com", "alice123");
        CourseDetailActivity course = Screens.course(2, 1, 0).get(); // course 3: lead, Cello, Violin
        AccompanimentVolumeActivity.open(course);
        AccompanimentVolumeActivity volumes = Screens.follow(course, AccompanimentVolumeActivity.class);
        AppLauncher.idle(300);

        View lead = volumes.findViewById(R.id.leadVolumeView);
        assertEquals("主旋律", title(lead));
        TextView leadVolume = lead.findViewById(R.id.volumeTextView);
        assertEquals("100", leadVolume.getText().toString());
        lead.findViewById(R.id.volumeImageView).performClick(); // mute
        assertEquals("0", leadVolume.getText().toString());

        // One row per accompaniment track after the lead; the course's own are the last two.
        RecyclerView rows = volumes.findViewById(R.id.recyclerView);
        int n = AccompanimentPresenter.shared().numberOfTracks() - 1;
        assertEquals(n, rows.getAdapter().getItemCount());
        rows.scrollToPosition(n - 1);
        AppLauncher.idle(200);
        assertEquals("Cello", title(rows.findViewHolderForAdapterPosition(n - 2).itemView));
        assertEquals("Violin", title(rows.findViewHolderForAdapterPosition(n - 1).itemView));

        volumes.findViewById(R.id.nav_right_text).performClick();
        assertTrue(volumes.isFinishing());
    }
}
