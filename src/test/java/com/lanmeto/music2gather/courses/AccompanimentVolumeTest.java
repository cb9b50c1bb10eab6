package com.lanmeto.music2gather.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.AccompanimentVolumeActivity;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.helper.AccompanimentPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppLauncher;

/**
 * AccompanimentVolumeActivity. Nothing in the app opens it (its own open() has no caller), so
 * the test calls that open() from the course screen, as the system would start it.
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

        // One row per accompaniment track after the lead; a user's drag sets that track's gain.
        RecyclerView rows = volumes.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        View violin = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Cello", title(rows.findViewHolderForAdapterPosition(0).itemView));
        assertEquals("Violin", title(violin));
        SeekBar bar = violin.findViewById(R.id.volumeBar);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Object[] tracks = ReflectionHelpers.getField(AccompanimentPlayer.INSTANCE, "audioTracks");
        assertEquals(bar.getProgress() / 100f, (float) ReflectionHelpers.getField(tracks[2], "mLeftVolume"), 0.001f);

        // Tapping that row's speaker icon mutes the track's gain too.
        violin.findViewById(R.id.volumeImageView).performClick();
        assertEquals(0, bar.getProgress());
        assertEquals(0f, (float) ReflectionHelpers.getField(tracks[2], "mLeftVolume"), 0.001f);

        volumes.findViewById(R.id.nav_right_text).performClick();
        assertTrue(volumes.isFinishing());
    }
}
