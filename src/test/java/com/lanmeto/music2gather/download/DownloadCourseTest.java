/*
 * Downloads course 3 from My learnings with the helpers in OfflineSteps, then checks the Realm
 * OfflineProduct record, the files under the app's downloads directory and the row's progress and
 * size. A mismatched MD5 must end in ERROR with no files and a retry dialog, and a non-member must
 * see no download controls and an upgrade prompt instead. setUp empties the Realm download records
 * before each test because that store outlives single tests. bundle() reads the server's live
 * record for the course zip, which is where the expected size and MD5 come from.
 */
package com.lanmeto.music2gather.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.JsonObject;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.data.store.OfflineProduct;
import com.lanmeto.music2gather.options.DownloadStatus;

import io.realm.Realm;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** A member downloads a course from My learnings (sheets over HTTPS, zip over SFTP, MD5, unzip). */
@RunWith(RobolectricTestRunner.class)
public class DownloadCourseTest {
    /**
     * The course title that rows are found by, shared with the other offline tests.
     */
    static final String CANON = "Canon in D - Fingerstyle Guitar";

    @Before
    public void setUp() {
        OfflineSteps.clearDownloads();
    }

    /**
     * Returns the server's own record, not a copy, so changing its md5 changes what the server
     * hands out.
     */
    static JsonObject bundle() {
        return StubServer.db().first("bundles", b -> "downloads/course-3.zip".equals(b.get("path").getAsString()));
    }

    @Test
    public void memberDownloadsCourseWithProgressUntilFinished() {
        MainActivity main = OfflineSteps.openMyTab("bob@example.com", "bob12345");
        OfflineProduct product = OfflineSteps.download(main, CANON, 3);

        assertEquals(DownloadStatus.FINISHED.getName(), product.status);
        assertTrue("progress ring shown while downloading", OfflineSteps.sawProgressRing);
        // The stored unzipped size must equal the bundle's size field on the server.
        assertEquals(bundle().get("size").getAsLong(), product.unzippedSize);
        String files = RuntimeEnvironment.getApplication().getFilesDir() + "/downloads/";
        // The course unzips to t/course/3, and its sheets go to the sibling t/course/sheet
        // directory.
        assertEquals(files + "t/course/3", product.localPath);
        assertTrue(new File(product.localPath, "data_en.json").isFile());
        assertTrue(new File(files + "t/course/sheet/course-3-1.png").isFile());
        // The zip is fetched into tmp and must be removed once unzipped.
        assertFalse("zip deleted after unzipping", new File(files + "tmp/course-3.zip").exists());

        View row = OfflineSteps.row(OfflineSteps.learnings(main), CANON);
        assertEquals(100, ((DonutProgress) row.findViewById(R.id.donutProgressView)).getProgress());
        TextView size = row.findViewById(R.id.fileSizeView);
        assertEquals(View.VISIBLE, size.getVisibility());
        // The label uses FileUtils' whole-unit rounding down; for example, 2,500,000 bytes shows
        // as "2 MB".
        assertEquals(FileUtils.byteCountToDisplaySize(product.unzippedSize), size.getText().toString());
    }

    @Test
    public void wrongMd5EndsInErrorAndOffersRetry() {
        JsonObject bundle = bundle();
        String md5 = bundle.get("md5").getAsString();
        // Puts a different MD5 on the server's record so the downloaded zip fails its check. The
        // real value is saved first and put back in finally, since the record is shared.
        bundle.addProperty("md5", "00000000000000000000000000000000");
        try {
            MainActivity main = OfflineSteps.openMyTab("bob@example.com", "bob12345");
            OfflineProduct product = OfflineSteps.download(main, CANON, 3);

            assertEquals(DownloadStatus.ERROR.getName(), product.status);
            // After an error no local path is recorded and the course directory is not left on
            // disk.
            assertNull(product.localPath);
            assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/t/course/3").exists());
            // Tapping the failed row's control again shows the failure message.
            OfflineSteps.row(OfflineSteps.learnings(main), CANON).findViewById(R.id.downloadStatusContainer).performClick();
            AppLauncher.idle(300);
            assertEquals(main.getString(R.string.failed_to_download_bundle), OfflineSteps.dialogMessage());
        } finally {
            bundle.addProperty("md5", md5);
        }
    }

    @Test
    public void nonMemberIsOfferedUpgradeInsteadOfDownloads() {
        MainActivity main = OfflineSteps.openMyTab("alice@example.com", "alice123");
        RecyclerView list = OfflineSteps.learnings(main);
        // For a non-member every visible row hides its download control.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.downloadStatusContainer).getVisibility());
        }

        OfflineSteps.toggleOffline(main);

        assertEquals(main.getString(R.string.prompt_upgrade_hint), OfflineSteps.dialogMessage());
        // No OfflineProduct linked to user 1 shows that the switch started no download.
        assertEquals(0, Realm.getDefaultInstance().where(OfflineProduct.class).equalTo("users.id", 1).findAll().size());
    }
}
