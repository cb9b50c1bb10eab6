/*
 * Drives the memo detail screen against the stub server. Each test opens a memo from course 3's
 * memo list using MemoRecordTest's helpers, works the screen's buttons and editors, and then polls
 * the server's "memos" table until the change shows up. Server effects are awaited with
 * AppLauncher.waitUntil rather than asserted right after a click. The fixed idle calls only let
 * panels and dialogs settle before the next click. Memo 1 is edited or emptied, while memo 2
 * ("Tempo") starts with no image and no voice note.
 */
package com.lanmeto.music2gather.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.view.activities.ViewMemoImagesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** A memo's detail: edit, add or remove an image, record or delete the voice note, delete the memo. */
@RunWith(RobolectricTestRunner.class)
public class MemoDetailTest {

    /**
     * Each test starts from a reset server. It also starts with camera, microphone and storage
     * permissions already granted, so the image and voice steps run without a permission request.
     */
    @Before
    public void freshServer() {
        StubServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Reads the memo straight from the stub server's database, synchronizing on the same db object
     * that MemoRecordTest's reader uses. deleteMemo relies on this returning null once the memo is
     * gone.
     */
    private static JsonObject memo(int id) {
        synchronized (StubServer.db()) {
            return StubServer.db().byId("memos", id);
        }
    }

    /** From the memo list of course 3, the oldest memo (1: one image and a voice note). */
    private static Activity openMemo1() {
        // Row 1 because the list is newest first, so the oldest memo is second.
        return openMemo(1, "Bar 12 fingering");
    }

    /** The memo in the given row of course 3's memo list (newest first: 2 "Tempo", then 1). */
    private static Activity openMemo(int row, String shown) {
        // Tab 1 is the memo tab. list waits for both rows before one is clicked.
        Activity records = MemoRecordTest.openRecords(1);
        RecyclerView list = MemoRecordTest.list(records, 2);
        MemoRecordTest.row(list, row).performClick();
        // The click only records an intent. follow builds and sets up the activity that intent
        // names, so detail is a fully created screen.
        Activity detail = MemoRecordTest.follow(records);
        TextView title = detail.findViewById(R.id.title);
        // The title fills in only after the memo loads. Waiting for the expected text also proves
        // the right row was opened: row 1 shows "Bar 12 fingering" and row 0 shows "Tempo".
        AppLauncher.waitUntil("memo shown", () -> shown.contentEquals(title.getText()));
        return detail;
    }

    @Test
    public void editTitleRemoveImageAndVoiceNote() {
        Activity detail = openMemo1();
        RecyclerView images = detail.findViewById(R.id.recycler_view);
        // row(images, 0) needs the grid's one cell to exist before it can return a view holder.
        AppLauncher.waitUntil("image cell", () -> images.getAdapter().getItemCount() == 1);

        // Edit and save.
        detail.findViewById(R.id.nav_right_text).performClick();
        ((EditText) detail.findViewById(R.id.title_edit)).setText("Bar 12 fingering, slower");
        ((EditText) detail.findViewById(R.id.memo_content_edit)).setText("Thumb under.");
        // The first nav_right_text click opened the editors, and this second click on the same
        // button saves them.
        AppLauncher.idle(100);
        detail.findViewById(R.id.nav_right_text).performClick();
        // Only the comment is awaited; the title is then asserted directly, because one save
        // writes both fields.
        AppLauncher.waitUntil("memo updated", () -> "Thumb under.".equals(memo(1).get("comment").getAsString()));
        assertEquals("Bar 12 fingering, slower", memo(1).get("title").getAsString());
        // Besides the server copy, the read-only title view must show the new text, which means
        // the screen left edit mode after saving.
        AppLauncher.waitUntil("title shown", () -> "Bar 12 fingering, slower".contentEquals(((TextView) detail.findViewById(R.id.title)).getText()));

        // Remove the image from its full-screen viewer.
        MemoRecordTest.row(images, 0).performClick();
        // Tapping the image cell starts ViewMemoImagesActivity, which follow builds so that its
        // delete button can be reached.
        Activity viewer = MemoRecordTest.follow(detail);
        assertTrue(viewer instanceof ViewMemoImagesActivity);
        AppLauncher.idle(100);
        viewer.findViewById(R.id.delete).performClick();
        AppLauncher.idle(100);
        MemoRecordTest.confirm();
        AppLauncher.waitUntil("image detached", () -> memo(1).getAsJsonArray("images").size() == 0);
        // Once the image is detached, the viewer finishes itself.
        AppLauncher.waitUntil("viewer closed", viewer::isFinishing);

        // Delete the voice note from its player.
        detail.findViewById(R.id.append_audio).performClick();
        // With a voice note present, append_audio opens its player, which holds delete_voice_memo.
        AppLauncher.idle(100);
        detail.findViewById(R.id.delete_voice_memo).performClick();
        AppLauncher.idle(200);
        MemoRecordTest.confirm();
        // Detaching the note removes the record_path key altogether, so the check is has() rather
        // than a value comparison.
        AppLauncher.waitUntil("voice detached", () -> !memo(1).has("record_path"));
    }

    @Test
    public void addImageAndRecordVoiceNote() throws Exception {
        Activity detail = openMemo(0, "Tempo");   // memo 2: no image, no voice note
        detail.findViewById(R.id.nav_right_text).performClick();
        AppLauncher.idle(100);
        // Edit mode was entered above; append_image and the gallery pick follow it.
        detail.findViewById(R.id.append_image).performClick();
        AppLauncher.idle(100);
        AddMemoTest.pickFromGallery(detail);
        RecyclerView images = detail.findViewById(R.id.recycler_view);
        // The grid going from 0 to 1 cell is the sign that the picked image was taken.
        AppLauncher.waitUntil("image added", () -> images.getAdapter().getItemCount() == 1);

        detail.findViewById(R.id.append_audio).performClick();
        AppLauncher.idle(100);
        detail.findViewById(R.id.voice_record_toggle).performClick();
        // The toggle's selected state tracks recording: it is selected while recording and
        // unselected once paused.
        AppLauncher.waitUntil("recording", () -> detail.findViewById(R.id.voice_record_toggle).isSelected());
        AddMemoTest.microphoneRecords();
        // microphoneRecords is called while recording is on, and the idle lets recording time pass
        // before the pause.
        AppLauncher.idle(300);
        detail.findViewById(R.id.voice_record_toggle).performClick();
        AppLauncher.waitUntil("recording paused", () -> !detail.findViewById(R.id.voice_record_toggle).isSelected());
        detail.findViewById(R.id.save_voice_record).performClick();
        AppLauncher.idle(100);

        // Save, from the voice note's player.
        detail.findViewById(R.id.nav_right_text).performClick();
        // record_path reaches the server only with the memo save. It is awaited first, and then
        // the image count is checked on the same record.
        AppLauncher.waitUntil("memo updated", () -> memo(2).has("record_path"));
        assertEquals(1, memo(2).getAsJsonArray("images").size());
        // A visible title view means edit mode closed. The audio button and the one grid image
        // must still be there after the save.
        AppLauncher.waitUntil("edit closed", () -> detail.findViewById(R.id.title).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.append_audio).getVisibility());
        assertEquals(1, images.getAdapter().getItemCount());
    }

    @Test
    public void stoppingVoicePlayerKeepsEdit() {
        Activity detail = openMemo1();   // has a voice note: the audio button opens its player
        detail.findViewById(R.id.nav_right_text).performClick();
        AppLauncher.idle(100);
        EditText title = detail.findViewById(R.id.title_edit);
        title.setText("Bar 12, new fingering");
        ((EditText) detail.findViewById(R.id.memo_content_edit)).setText("Use finger 3.");
        detail.findViewById(R.id.append_audio).performClick();
        AppLauncher.idle(100);
        // voice_stop closes the player. The checks below prove that closing it neither left edit
        // mode nor dropped the typed title.
        detail.findViewById(R.id.voice_stop).performClick();
        AppLauncher.idle(100);

        // Still editing, with the typed text; saving stores it.
        assertEquals("still editing", View.VISIBLE, title.getVisibility());
        assertEquals("Bar 12, new fingering", title.getText().toString());
        detail.findViewById(R.id.nav_right_text).performClick();
        // The save made after the player closed must still carry the content typed before it
        // opened.
        AppLauncher.waitUntil("memo updated", () -> "Use finger 3.".equals(memo(1).get("comment").getAsString()));
        assertEquals("Bar 12, new fingering", memo(1).get("title").getAsString());
    }

    @Test
    public void deleteMemo() {
        Activity detail = openMemo1();
        detail.findViewById(R.id.nav_right_text).performClick();
        AppLauncher.idle(100);
        // Edit mode is entered first, then delete_memo is clicked and its confirmation accepted.
        detail.findViewById(R.id.delete_memo).performClick();
        AppLauncher.idle(200);
        MemoRecordTest.confirm();
        // memo(1) becomes null once the server no longer holds the memo, and the detail screen
        // then finishes.
        AppLauncher.waitUntil("memo deleted", () -> memo(1) == null);
        AppLauncher.waitUntil("screen closed", detail::isFinishing);
        // Memo 2 must survive, showing that the delete removed only the opened memo.
        assertFalse(memo(2) == null);
    }
}
