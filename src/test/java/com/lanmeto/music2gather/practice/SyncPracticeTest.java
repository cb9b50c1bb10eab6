/*
 * Checks the upload of practice recordings that were queued offline. The test writes a recording
 * file and a RLMPractice record by hand, as the app keeps them after an offline practice. It
 * launches the app signed in and confirms the prompt that appears. The SyncPracticeActivity that
 * follows must add the practice to the server. The queue must then be empty and the screen closed.
 */
package com.lanmeto.music2gather.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.activities.SyncPracticeActivity;
import com.lanmeto.music2gather.data.store.RLMPractice;
import com.lanmeto.music2gather.memo.MemoRecordTest;
import com.lanmeto.music2gather.options.ProductType;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppLauncher;
import stubserver.Db;
import stubserver.StubServer;

/** Recordings kept while offline are offered on the next start and uploaded by SyncPracticeActivity. */
@RunWith(RobolectricTestRunner.class)
public class SyncPracticeTest {

    @Test
    public void promptOpensSyncWhichUploadsAndClearsQueue() throws Exception {
        // There is no @Before or @After in this class, so the server is reset before any data is
        // set up.
        StubServer.reset();
        AppLauncher.launchSignedIn("alice@example.com", "alice123");
        // The practice rows and the local queue are both looked up by this uid.
        int uid = 1;
        // What PracticePresenter keeps after an offline practice: the recording and its record.
        File recording = new File(RuntimeEnvironment.getApplication().getFilesDir(), "queued.m4a");
        // The queued record points at this file, so it must exist before the app reads the queue.
        Files.write(recording.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 0, 0, 0, 0});
        Realm realm = Realm.getDefaultInstance();
        // Realm only creates and changes objects inside a transaction. Once committed, the record
        // is visible to the app's own Realm instances.
        realm.beginTransaction();
        RLMPractice p = realm.createObject(RLMPractice.class);
        p.uid = uid;
        p.pid = 4;
        p.type = ProductType.COURSE.toString();
        p.uuid = UUID.randomUUID().toString();
        p.timestamp = System.currentTimeMillis();
        p.filePath = recording.getAbsolutePath();
        realm.commitTransaction();

        // The next start, still signed in, finds the queue and asks.
        Activity main = AppLauncher.launch();
        // The prompt shows after launch, so the test waits until the latest dialog is a showing
        // AlertDialog before it clicks.
        AppLauncher.waitUntil("sync prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle(100);
        // Confirming starts the sync screen, which follow() picks up from the main activity.
        Activity sync = MemoRecordTest.follow(main);
        assertTrue(sync instanceof SyncPracticeActivity);

        AppLauncher.waitUntil("uploaded", () -> {
            synchronized (StubServer.db()) {
                // Two matching rows mean one more than the seeded server data had for uid 1 and
                // pid 4. It is read under the db lock while the upload runs.
                return StubServer.db().where("practices", r -> Db.num(r, "uid") == uid && Db.num(r, "pid") == 4).size() == 2;
            }
        });
        List<JsonObject> uploaded = StubServer.db().where("practices", r -> Db.num(r, "uid") == uid && Db.num(r, "pid") == 4);
        // The new row is second in order, and it must have its recording attached.
        assertTrue(uploaded.get(1).has("record_path"));
        // The screen finishes and the local queue for the user empties. Both happen after the
        // upload, so the test waits for both together.
        AppLauncher.waitUntil("queue cleared and screen closed", () -> sync.isFinishing()
                && RLMPractice.findByUid(Realm.getDefaultInstance(), uid).isEmpty());
    }
}
