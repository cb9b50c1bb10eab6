/*
 * Downloads course 3 as user 2, switches the My tab to offline mode and opens OfflineListActivity
 * from the edit button. It filters the list by title, selects the one row and confirms its
 * removal. The Realm record must then go back to INIT without user 2, and the course directory and
 * its sheet must be gone from disk.
 */
package com.lanmeto.music2gather.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.OfflineListActivity;
import com.lanmeto.music2gather.data.store.OfflineProduct;
import com.lanmeto.music2gather.options.DownloadStatus;

import io.realm.Realm;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;

/** OfflineListActivity (the offline mode's edit button) searches and deletes downloads. */
@RunWith(RobolectricTestRunner.class)
public class OfflineListTest {

    @Before
    public void setUp() {
        OfflineSteps.clearDownloads();
    }

    @Test
    public void searchesAndDeletesDownloadWithItsFiles() {
        MainActivity main = OfflineSteps.openMyTab("bob@example.com", "bob12345");
        OfflineProduct product = OfflineSteps.download(main, DownloadCourseTest.CANON, 3);
        File dir = new File(product.localPath);
        // The sheet sits in the sheet directory beside the course directory, e.g.
        // t/course/sheet/course-3-1.png for t/course/3.
        File sheet = new File(dir.getParentFile(), "sheet/course-3-1.png");
        assertTrue(dir.isDirectory() && sheet.isFile());
        OfflineSteps.toggleOffline(main);
        OfflineSteps.myFragment(main).getView().findViewById(R.id.navi_edit).performClick();
        // Robolectric records started intents without launching them, so the screen is built from
        // the intent the edit button started.
        OfflineListActivity screen = Robolectric.buildActivity(OfflineListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        EditText search = screen.findViewById(R.id.search_edit_text);

        // The filter runs after the text changes, and idling lets the list update; "Waltz" matches
        // no download.
        search.setText("Waltz");
        AppLauncher.idle(200);
        assertEquals(0, list.getAdapter().getItemCount());
        search.setText("Canon");
        AppLauncher.idle(200);
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        AppLauncher.idle(200);
        // The subtitle must read the selected_records text for a count of 1.
        assertEquals(screen.getString(R.string.selected_records, 1), ((TextView) screen.findViewById(R.id.nav_subtitle)).getText().toString());
        screen.findViewById(R.id.nav_right_text).performClick();
        AppLauncher.idle(200);
        // confirm() fails unless the dialog shows the removal message, then presses OK.
        OfflineSteps.confirm(R.string.confirm_to_remove_file);
        // The screen finishing marks the end of the removal.
        AppLauncher.waitUntil("removal", screen::isFinishing);

        OfflineProduct after = OfflineProduct.findByCourseId(Realm.getDefaultInstance(), 3);
        // The record itself stays, reset to INIT and no longer linked to user 2.
        assertEquals(DownloadStatus.INIT.getName(), after.status);
        assertFalse(after.containsUser(2));
        assertFalse(dir.exists());
        assertFalse(sheet.exists());
    }
}
