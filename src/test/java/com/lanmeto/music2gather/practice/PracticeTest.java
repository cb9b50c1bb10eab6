package com.lanmeto.music2gather.practice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.activities.DeepLinkActivity;
import com.lanmeto.music2gather.data.store.RLMPractice;
import com.lanmeto.music2gather.fragments.BlueToothPedalDialog;
import com.lanmeto.music2gather.fragments.MetronomeDialog;
import com.lanmeto.music2gather.fragments.b1.course.CoursePracticeFragment;
import com.lanmeto.music2gather.fragments.b1.course.FSCoursePracticeFragment;
import com.lanmeto.music2gather.helper.AudioRecorder;
import com.lanmeto.music2gather.memo.MemoRecordTest;
import com.lanmeto.music2gather.ui.AbstractSlideView;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppLauncher;
import stubserver.Db;
import stubserver.StubServer;

/** Practising a course with the accompaniment, metronome, pedal and recording; stop uploads, or queues when offline. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp") // a common phone screen
public class PracticeTest {
    /** What the microphone gave: a short MPEG-4 audio file, as MediaRecorder would have written. */
    private static final byte[] RECORDING = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'M', '4', 'A', ' '};

    private CourseDetailActivity course;
    private File recording;

    @Before
    public void freshServer() {
        StubServer.reset();
        // A phone the user touches: its windows are in touch mode (no view holds key focus).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The device's player: the accompaniment plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    @After
    public void serverBack() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        StubServer.start();
    }

    private static List<JsonObject> practices() {
        synchronized (StubServer.db()) {
            return StubServer.db().where("practices", p -> Db.num(p, "uid") == 1 && Db.num(p, "pid") == 3);
        }
    }

    /** Alice opens course 3 from its score page, practises with metronome, pedal and recording, and pedals through the sheets. */
    private void practise() throws Exception {
        AppLauncher.launchSignedIn("alice@example.com", "alice123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("m2g://scores/2/detail"))).setup().get();
        android.app.Activity score = MemoRecordTest.follow(link);
        AppLauncher.waitUntil("score detail", () -> ((TextView) score.findViewById(R.id.titleView)).getText().length() > 0);
        score.findViewById(R.id.coursesButton).performClick();
        android.app.Activity courses = MemoRecordTest.follow(score);
        RecyclerView list = courses.findViewById(R.id.recyclerView);
        AppLauncher.waitUntil("course row", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        course = (CourseDetailActivity) MemoRecordTest.follow(courses);
        AppLauncher.waitUntil("course loaded", () -> course.getSupportFragmentManager().findFragmentById(R.id.container) != null
                && course.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
        Fragment courseTab = course.getSupportFragmentManager().findFragmentById(R.id.container);
        TabLayout tabs = courseTab.getView().findViewById(R.id.tab_layout);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        AppLauncher.idle(300);
        Fragment practice = courseTab.getChildFragmentManager().findFragmentById(R.id.container);
        assertTrue(practice instanceof CoursePracticeFragment);
        View bar = practice.getView().findViewById(R.id.practice_control_bar);

        // Metronome on, Bluetooth pedal on (each in its dialog, closed with back), recording on.
        bar.findViewById(R.id.practice_metronome_button).performClick();
        flip(practice, MetronomeDialog.class, R.id.metronomeSwitch);
        bar.findViewById(R.id.practice_bluetooth_button).performClick();
        flip(practice, BlueToothPedalDialog.class, R.id.bluetoothSwitch);
        bar.findViewById(R.id.practice_audio_record_button).performClick();
        AppLauncher.idle(200);
        assertTrue(bar.findViewById(R.id.practice_metronome_button).isSelected());
        assertTrue(bar.findViewById(R.id.practice_bluetooth_button).isSelected());
        assertTrue(bar.findViewById(R.id.practice_audio_record_button).isSelected());

        // Start: the full-screen practice opens. MediaRecorder writes nothing here, so the test plays
        // the microphone: the recording goes where the recorder was told to write it.
        bar.findViewById(R.id.practice_start_button).performClick();
        AppLauncher.waitUntil("full-screen practice", () -> course.getSupportFragmentManager().findFragmentById(R.id.fs_container) instanceof FSCoursePracticeFragment);
        AppLauncher.idle(300);
        AudioRecorder recorder = ReflectionHelpers.getField(course.getPresenterCenter().getCoursePresenter().getPracticePresenter(), "audioRecorder");
        assertTrue(recorder.isRecording());
        recording = new File(recorder.getFilePath());
        Files.write(recording.toPath(), RECORDING);

        // The pedal's keys turn the sheets: right (or down) the next page, left (or up) the previous one.
        Fragment fs = course.getSupportFragmentManager().findFragmentById(R.id.fs_container);
        AbstractSlideView sheets = fs.getView().findViewById(R.id.fs_slide_view);
        AppLauncher.waitUntil("sheets", () -> sheets.getSlideQty() == 2);
        assertEquals(0, sheets.getSlideIndex());
        pedal(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, sheets.getSlideIndex());
        pedal(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, sheets.getSlideIndex());
    }

    /** Flips the switch of the dialog the practice screen shows, then closes it with back. */
    private static void flip(Fragment practice, Class<? extends DialogFragment> dialog, int switchId) {
        AppLauncher.idle(200);
        DialogFragment d = (DialogFragment) practice.getFragmentManager().findFragmentByTag(dialog.getSimpleName());
        d.getDialog().findViewById(switchId).performClick();
        d.getDialog().onBackPressed();
        AppLauncher.idle(200);
    }

    private void pedal(int key) {
        course.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        course.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        AppLauncher.idle(200);
    }

    /** Taps stop on the full-screen bar and waits until it shows start again (metronome off too). */
    private void stop() {
        View fsBar = course.getSupportFragmentManager().findFragmentById(R.id.fs_container).getView().findViewById(R.id.fs_practice_control_bar);
        View start = fsBar.findViewById(R.id.practice_start_button);
        assertTrue(start.isSelected());
        start.performClick();
        AppLauncher.waitUntil("practice stopped", () -> !start.isSelected());
        assertFalse(fsBar.findViewById(R.id.practice_metronome_button).isSelected());
    }

    @Test
    public void stopUploadsTheRecording() throws Exception {
        assertEquals(2, practices().size());
        practise();
        stop();
        AppLauncher.waitUntil("practice uploaded", () -> practices().size() == 3);
        JsonObject uploaded = practices().get(2);
        assertTrue(uploaded.has("record_path"));
        byte[] stored = ReflectionHelpers.getField(StubServer.db().uploads.get(uploaded.get("record_path").getAsString()), "data");
        assertArrayEquals(RECORDING, stored);
        AppLauncher.waitUntil("local copy gone", () -> !recording.exists() && RLMPractice.findByUid(Realm.getDefaultInstance(), 1).isEmpty());
    }

    @Test
    public void accompanimentEndStopsAndUploadsTheRecording() throws Exception {
        practise();
        // Alice plays along to the end: the accompaniment's minute runs out and the practice ends as if stop were tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AudioRecorder recorder = ReflectionHelpers.getField(course.getPresenterCenter().getCoursePresenter().getPracticePresenter(), "audioRecorder");
        AppLauncher.waitUntil("recorder stopped", () -> !recorder.isRecording());
        AppLauncher.waitUntil("practice uploaded", () -> practices().size() == 3);
    }

    @Test
    public void stopOfflineKeepsTheRecordingQueued() throws Exception {
        practise();
        StubServer.stop();
        stop();
        // No connection: the practice and its recording stay queued for SyncPracticeActivity.
        List<RLMPractice> queue = RLMPractice.findByUid(Realm.getDefaultInstance(), 1);
        assertEquals(1, queue.size());
        assertEquals(3, queue.get(0).pid);
        assertEquals(recording.getAbsolutePath(), queue.get(0).filePath);
        assertTrue(recording.isFile());
        assertEquals(2, practices().size());
    }
}
