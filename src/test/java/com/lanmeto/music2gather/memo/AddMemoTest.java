/*
 * Adds a memo as user 1 from the course screen and checks that the server stores it and the memo
 * list shows it. The memo has a title, text, one gallery image and a recorded voice note. The
 * picker's result and the recorded audio are supplied by the test, since no gallery app runs and
 * MediaRecorder writes nothing here. The server is reset before each test, so user 1 starts with
 * two memos for pid 3 and the new one is the third.
 */
package com.lanmeto.music2gather.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.courses.Screens;
import com.lanmeto.music2gather.fragments.MemoEditorDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import stubserver.AppLauncher;
import stubserver.Db;
import stubserver.StubServer;

/** A memo added from the course screen (title, text, an image, a voice note) is stored and listed. */
@RunWith(RobolectricTestRunner.class)
public class AddMemoTest {

    @Before
    public void freshServer() {
        // Resetting the server gives each run the same memo count.
        StubServer.reset();
    }

    /**
     * Takes user 1's memos for pid 3 under the db lock; index 2 is read as the new memo.
     */
    private static List<JsonObject> memos() {
        synchronized (StubServer.db()) {
            return StubServer.db().where("memos", m -> Db.num(m, "uid") == 1 && Db.num(m, "pid") == 3);
        }
    }

    /** The gallery's part: the user picks a photo, handed back as the picker's activity result. */
    static void pickFromGallery(Activity host) throws Exception {
        // Calls the popup's click listener directly with the gallery item, as if the user picked
        // it from the menu that append_image opened.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.pick_from_gallery));
        AppLauncher.idle(100);
        // The picker's intent is taken from those started for a result. A real 320×240 PNG is then
        // written to the external cache and returned as that result's data URI.
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /**
     * The microphone's part: MediaRecorder writes nothing here, so once recording has started the
     * test supplies the recorded AAC stream of the segment file the recorder writes to.
     */
    static void microphoneRecords() {
        // The check of exactly one segment file only holds once recording has started, which is
        // why the test calls this after the toggle shows as selected.
        File[] segments = RuntimeEnvironment.getApplication().getCacheDir().listFiles((d, n) -> n.startsWith("segment"));
        assertEquals(1, segments.length);
        // Registers an AAC track, 44.1 kHz mono, for the segment's path with these bytes as its
        // sample data, so reading the file back finds audio.
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(segments[0].getAbsolutePath()), aac,
                new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'M', '4', 'A', ' '});
    }

    @Test
    public void addMemoWithImageAndVoiceNote() throws Exception {
        AppLauncher.launchSignedIn("alice@example.com", "alice123");
        // The course screen comes from the courses package's Screens helper, not the one under
        // discover.
        CourseDetailActivity course = Screens.course(2, 1, 0).get();
        course.findViewById(R.id.create_memo).performClick();
        AppLauncher.idle(300);
        // The editor dialog is found by the tag made from its class's simple name.
        Fragment editor = course.getSupportFragmentManager().findFragmentByTag(MemoEditorDialog.class.getSimpleName());
        View v = editor.getView();
        ((EditText) v.findViewById(R.id.subject)).setText("Left hand, bars 5-8");
        ((EditText) v.findViewById(R.id.content)).setText("Keep the wrist low.");

        // An image from the gallery.
        v.findViewById(R.id.append_image).performClick();
        AppLauncher.idle(100);
        pickFromGallery(course);
        RecyclerView images = v.findViewById(R.id.recycler_view);
        AppLauncher.waitUntil("image added", () -> images.getAdapter().getItemCount() == 1);

        // A voice note: record, stop, keep.
        v.findViewById(R.id.append_audio).performClick();
        AppLauncher.idle(100);
        v.findViewById(R.id.voice_record_toggle).performClick();
        // A selected toggle means recording is running, so the segment file exists for
        // microphoneRecords().
        AppLauncher.waitUntil("recording", () -> v.findViewById(R.id.voice_record_toggle).isSelected());
        microphoneRecords();
        AppLauncher.idle(300);
        v.findViewById(R.id.voice_record_toggle).performClick();
        // A second tap pauses, then the note is saved and the recorder closed before the memo is
        // saved.
        AppLauncher.waitUntil("recording paused", () -> !v.findViewById(R.id.voice_record_toggle).isSelected());
        v.findViewById(R.id.save_voice_record).performClick();
        AppLauncher.idle(100);
        v.findViewById(R.id.stop_voice_record).performClick();
        AppLauncher.idle(100);

        v.findViewById(R.id.save).performClick();
        // A third memo on the server marks the save.
        AppLauncher.waitUntil("memo stored", () -> memos().size() == 3);
        JsonObject memo = memos().get(2);
        assertEquals("Left hand, bars 5-8", memo.get("title").getAsString());
        assertEquals("Keep the wrist low.", memo.get("comment").getAsString());
        assertEquals(1, memo.getAsJsonArray("images").size());
        // A voice note shows up only as a record_path field on the stored memo.
        assertTrue(memo.has("record_path"));
        AppLauncher.waitUntil("editor closed", () -> !editor.isAdded());

        // The memo list now shows it first.
        course.findViewById(R.id.show_all_my_records).performClick();
        Activity records = MemoRecordTest.follow(course);
        // The new memo must be in the list's first row.
        RecyclerView list = MemoRecordTest.list(records, 3);
        assertEquals("Left hand, bars 5-8", ((TextView) MemoRecordTest.row(list, 0).findViewById(R.id.title)).getText().toString());
    }
}
