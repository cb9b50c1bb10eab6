/*
 * Tests the practice-record and memo lists that MemoRecordActivity shows for course 3, and
 * provides the navigation helpers MemoDetailTest reuses. openRecords signs in, asks
 * MemoRecordActivity.launch for a tab, and builds the started screen through follow. list waits
 * for an exact row count. row lays the RecyclerView out at phone size so view holders exist to
 * click. confirm accepts the latest alert. Each UI action is checked against the stub server's
 * "practices" rows for uid 1 and course 3.
 */
package com.lanmeto.music2gather.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import java.util.List;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.MemoDetailActivity;
import com.lanmeto.music2gather.activities.MemoRecordActivity;
import com.lanmeto.music2gather.fragments.FilterPicker;
import com.lanmeto.music2gather.options.ProductType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.AppLauncher;
import stubserver.Db;
import stubserver.StubServer;

/** MemoRecordActivity lists, filters, sorts, plays and deletes practice records; its memo tab opens a memo. */
@RunWith(RobolectricTestRunner.class)
public class MemoRecordTest {

    @Before
    public void freshServer() {
        StubServer.reset();
    }

    /**
     * Robolectric records started activities without running them. This helper takes the intent
     * the given activity started most recently, loads its target class by name, and builds and
     * sets up that activity with the same intent. It fails the test if nothing was started.
     */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from, next);
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            // Rethrown as AssertionError so the checked exception surfaces as a plain test
            // failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Tab 0 holds practice records and tab 1 holds memos. The sign-in is the account whose rows
     * practices() reads (uid 1), and ProductType.COURSE with id 3 picks the course.
     */
    public static Activity openRecords(int tab) {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        // What the course screen's record buttons do (B1DetailActivity.openPracticeMemo).
        MemoRecordActivity.launch(main, ProductType.COURSE, 3, tab);
        // launch only started an intent from main, and follow turns it into the records activity.
        return follow(main);
    }

    public static RecyclerView list(Activity a, int size) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The adapter can still be null while the screen loads, so both conditions are checked. A
        // size of 0 also works and is used to await an emptied list.
        AppLauncher.waitUntil(size + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == size);
        // The extra idle lets the rows settle before callers lay them out and click them.
        AppLauncher.idle(200);
        return list;
    }

    /** The row view at position, after laying the list out at a phone's size. */
    public static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null until the list has been laid out, so it is
        // measured and laid out at 1080x1920 first. A position past what fits on that screen would
        // still give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void confirm() {
        // The cast assumes the latest dialog is a support-library AlertDialog; any other dialog
        // type throws ClassCastException. The idle afterwards lets the positive button's work
        // begin.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle(100);
    }

    private static List<JsonObject> practices() {
        synchronized (StubServer.db()) {
            // Keeps only practices of user 1 on product 3. It synchronizes on db, like
            // MemoDetailTest.memo, while filtering.
            return StubServer.db().where("practices", p -> Db.num(p, "uid") == 1 && Db.num(p, "pid") == 3);
        }
    }

    @Test
    public void practiceRecordsSortPlayDeleteAudioAndDeleteSeveral() {
        Activity records = openRecords(0);
        RecyclerView list = list(records, 2);
        // Newest first: practice 2 (no recording), then practice 1 (recorded).
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.has_record_file).getVisibility());
        // The sort button switches to ascending order, so practice 1 and its recording move to row
        // 0. Waiting for row 0's marker to become VISIBLE confirms the reorder.
        records.findViewById(R.id.sortingButton).performClick();
        AppLauncher.waitUntil("ascending order", () -> list.getAdapter().getItemCount() == 2
                && row(list, 0).findViewById(R.id.has_record_file).getVisibility() == View.VISIBLE);

        // Practice 1 has a recording: tapping it opens its player, whose delete removes the audio.
        // The device's player decodes the recording; here it reports 6 s for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        row(list, 0).performClick();
        AppLauncher.idle(300);
        // The control bar appears inside the tapped row, so it is looked up from a freshly
        // laid-out row 0.
        View bar = row(list, 0).findViewById(R.id.audio_control_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.delete_voice).performClick();
        AppLauncher.idle(300);
        confirm();
        // Deleting the audio removes record_path from the stored practice.
        AppLauncher.waitUntil("audio detached", () -> !practices().get(0).has("record_path"));

        // Edit, select both rows, remove.
        records.findViewById(R.id.nav_right_text).performClick();
        // In edit mode the list is awaited again, and tapping rows then selects them instead of
        // playing.
        list(records, 2);
        row(list, 0).performClick();
        row(list, 1).performClick();
        AppLauncher.idle(100);
        // With both rows selected, the same nav_right_text button removes them after a
        // confirmation.
        records.findViewById(R.id.nav_right_text).performClick();
        AppLauncher.idle(100);
        confirm();
        AppLauncher.waitUntil("records deleted", () -> practices().isEmpty());
        // Both practices are gone from the server, and the list must then drop to zero rows.
        list(records, 0);
    }

    @Test
    public void practiceRecordsFilterByAudio() {
        Activity records = openRecords(0);
        RecyclerView list = list(records, 2);
        records.findViewById(R.id.filterButton).performClick();
        AppLauncher.idle(300);
        // FilterPicker is found by its simple class name used as the fragment tag. Its item list
        // lives inside its dialog.
        FilterPicker picker = (FilterPicker) ((FragmentActivity) records).getSupportFragmentManager().findFragmentByTag(FilterPicker.class.getSimpleName());
        RecyclerView items = picker.getDialog().findViewById(R.id.recycler_view);
        AppLauncher.waitUntil("practice filters", () -> items.getAdapter().getItemCount() == 2);
        // The order of the two filter entries is not assumed: each row's text is compared with
        // audio_logs_exist, and only the matching one is clicked.
        for (int i = 0; i < 2; i++) {
            View item = row(items, i);
            if (records.getString(R.string.audio_logs_exist).contentEquals(((TextView) item.findViewById(R.id.text)).getText())) item.performClick();
        }
        // The audio filter leaves one row, the recorded practice, whose marker is visible.
        list(records, 1);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.has_record_file).getVisibility());
    }

    @Test
    public void memoListOpensMemo() {
        Activity records = openRecords(1);
        RecyclerView list = list(records, 2);
        row(list, 0).performClick();
        // Only the started intent is examined here; the detail screen is never built.
        Intent next = shadowOf(records).getNextStartedActivity();
        assertEquals(MemoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("memo_id", 0));   // newest first: "Tempo"
    }
}
