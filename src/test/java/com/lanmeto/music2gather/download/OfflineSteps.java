package com.lanmeto.music2gather.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.data.store.OfflineProduct;
import com.lanmeto.music2gather.data.store.OfflineSheets;
import com.lanmeto.music2gather.fragments.my.MyFragment;
import com.lanmeto.music2gather.fragments.my.MyLearningFragment;
import com.lanmeto.music2gather.options.DownloadStatus;

import io.realm.Realm;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AppLauncher;

/** Steps the offline tests share: a user's My tab and the download of a course from its learnings. */
final class OfflineSteps {
    private OfflineSteps() {}

    /** Forgets the downloads of earlier tests (the in-memory store lives as long as the JVM). */
    static void clearDownloads() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(OfflineProduct.class);
        realm.delete(OfflineSheets.class);
        realm.commitTransaction();
        realm.close();
    }

    /** Signs in, grants storage, opens the My tab and waits for the learnings list. */
    static MainActivity openMyTab(String email, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppLauncher.launchSignedIn(email, password);
        main.findViewById(R.id.tab_my).performClick();
        AppLauncher.idle(500);
        RecyclerView list = learnings(main);
        AppLauncher.waitUntil("learnings", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return main;
    }

    /** Taps the My tab's Offline switch. */
    static void toggleOffline(MainActivity main) {
        myFragment(main).getView().findViewById(R.id.downloadableContainer).performClick();
        AppLauncher.idle(500);
    }

    static MyFragment myFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyFragment) return (MyFragment) f;
        throw new AssertionError("no My tab");
    }

    static RecyclerView learnings(MainActivity main) {
        for (Fragment f : myFragment(main).getChildFragmentManager().getFragments()) if (f instanceof MyLearningFragment) return f.getView().findViewById(R.id.recyclerView);
        throw new AssertionError("no learnings page");
    }

    /** The learnings row showing this title. */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /** Whether the last download's row showed its progress ring while the zip came in. */
    static boolean sawProgressRing;

    /** Taps the row's download control and confirms; returns once the download has ended. */
    static OfflineProduct download(MainActivity main, String title, int courseId) {
        View row = row(learnings(main), title);
        row.findViewById(R.id.downloadStatusContainer).performClick();
        AppLauncher.idle(300);
        confirm(R.string.confirm_to_download_product);
        sawProgressRing = false;
        AppLauncher.waitUntil("end of the download", () -> {
            sawProgressRing |= row.findViewById(R.id.donutProgressView).getVisibility() == View.VISIBLE;
            DownloadStatus s = status(courseId);
            return s == DownloadStatus.FINISHED || s == DownloadStatus.ERROR;
        });
        AppLauncher.idle(300);
        return OfflineProduct.findByCourseId(Realm.getDefaultInstance(), courseId);
    }

    static DownloadStatus status(int courseId) {
        OfflineProduct p = OfflineProduct.findByCourseId(Realm.getDefaultInstance(), courseId);
        return p == null ? null : DownloadStatus.from(p.status);
    }

    /** The latest dialog's message. */
    static String dialogMessage() {
        Dialog d = ShadowAlertDialog.getLatestDialog();
        return d == null ? null : String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    /** Presses OK on the latest dialog after checking its message. */
    static void confirm(int message) {
        String expected = RuntimeEnvironment.getApplication().getString(message);
        if (!expected.equals(dialogMessage())) throw new AssertionError("dialog: " + dialogMessage());
        Dialog d = ShadowAlertDialog.getLatestDialog();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle(300);
    }
}
