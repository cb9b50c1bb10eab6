/*
 * Drives the change-avatar and change-banner flows end to end under Robolectric. A flat-coloured
 * JPEG is written into the public Pictures directory. pickAndCrop answers the gallery request with
 * that file, runs the crop screen until it finishes, and hands its result back to MainActivity.
 * Each check then reads the new URL from the stub server's user record and downloads the image
 * through served. It then compares the image's size and colour with the expected resize.
 * StubServer.reset after each test restores the seeded records.
 */
package com.lanmeto.music2gather.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import stubserver.AppLauncher;
import stubserver.StubServer;

/**
 * My → account, change avatar and banner: gallery pick (played here), the crop library's own screen,
 * resize, upload, shown again. Native graphics, so the crop's region decoder keeps the photo's pixels
 * (it needs java.io opened to Robolectric, see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

    /**
     * Runs after every test, so the avatar and banner fields changed here do not carry over into
     * later tests that share the stub server's data.
     */
    @After
    public void restoreSeed() {
        StubServer.reset();
    }

    /** A photo in the device's gallery. */
    private static File photo(String name, int w, int h) throws IOException {
        // mkdirs creates the Pictures directory when it is missing; its false result for a
        // directory that already exists is ignored.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A single flat colour means any crop or scale of the photo keeps the same pixel value,
        // which is what orange() checks against the channel values 200, 120 and 40.
        b.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality-90 JPEG shifts each channel slightly, which is why orange() allows a
            // tolerance instead of exact equality.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** "Pick from gallery" in the photo menu; the gallery answers with the photo; the crop screen is done. */
    private static void pickAndCrop(MainActivity main, File photo) {
        // Needs the preceding change_avatar or change_banner click to have shown the photo menu;
        // that menu is the latest PopupMenu, and its listener is called directly with the gallery
        // item.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.pick_from_gallery));
        // Taking the gallery request removes it from the started list, so the later peek can reach
        // the crop request.
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Delivers RESULT_OK with the photo's file Uri as data, as a gallery would, to the same
        // intent the app started.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The list is read newest first; Splash2Activity's start of MainActivity stays on it below.
        AppLauncher.waitUntil("crop screen", () -> shadowOf(main).peekNextStartedActivityForResult() != null
                && CropImageActivity.class.getName().equals(shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        // Taking the crop request supplies the intent that CropImageActivity is built from and
        // removes it from the list.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Gives the crop screen time to load the photo before Done is tapped.
        AppLauncher.idle(300);
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        // The crop activity finishes once it has saved the cropped image, so after this point its
        // result code and intent are set.
        AppLauncher.waitUntil("crop saved", cropper::isFinishing);
        // Replays the cropper's result into MainActivity under the crop request's intent, as the
        // answer to that request; the checks that follow expect it to end in an upload.
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static String alice(String field) {
        // Reads a field of user 1 in the stub database as a string; the upload URLs matched below
        // carry the same u1 prefix.
        return StubServer.db().user(1).get(field).getAsString();
    }

    /** The image the server now serves at the user's field. */
    private static Bitmap served(String field) throws IOException {
        // Downloads from the URL the server stored, so the checks cover the image actually served
        // rather than a local file.
        try (InputStream in = new URL(alice(field)).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The photo's orange, give or take the JPEG rounding. */
    private static boolean orange(int c) {
        // Each channel must lie within 11 of 200/120/40. For example, a pixel of (205,118,44)
        // passes and (215,120,40) fails.
        return Math.abs(Color.red(c) - 200) < 12 && Math.abs(Color.green(c) - 120) < 12 && Math.abs(Color.blue(c) - 40) < 12;
    }

    @Test
    public void avatarAndBannerAreCroppedResizedAndUploaded() throws IOException {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        // Granted before any tap, so the flow's permission checks find both permissions already
        // held.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View account = Screens.myAccount(main).getView();

        account.findViewById(R.id.change_avatar).performClick();
        // Lets the photo menu appear before pickAndCrop looks it up.
        AppLauncher.idle(100);
        // The 800×600 source must come back as a 256×256 square, so the size checks only pass if
        // both the crop and the resize happened.
        pickAndCrop(main, photo("face.jpg", 800, 600));
        // The numbered upload name tells the new avatar apart from the seeded value.
        AppLauncher.waitUntil("avatar uploaded", () -> alice("avatar").matches(".*/media/uploads/u1-avatar-\\d+\\.jpg"));
        Bitmap avatar = served("avatar");
        assertEquals(256, avatar.getWidth());
        assertEquals(256, avatar.getHeight());
        // (128,128) is the centre of the 256-pixel image; orange there shows the photo's pixels
        // survived the crop and the resize.
        assertTrue(orange(avatar.getPixel(128, 128)));
        ImageView avatarView = account.findViewById(R.id.avatar);
        // Display is waited for separately from the upload; pixel (0,0) must have the photo's
        // colour.
        AppLauncher.waitUntil("new avatar shown", () -> avatarView.getDrawable() instanceof BitmapDrawable
                && orange(((BitmapDrawable) avatarView.getDrawable()).getBitmap().getPixel(0, 0)));

        account.findViewById(R.id.change_banner).performClick();
        // The 2000×1300 source must become a banner one third as tall as it is wide.
        pickAndCrop(main, photo("hall.jpg", 2000, 1300));
        AppLauncher.waitUntil("banner uploaded", () -> alice("banner").matches(".*/media/uploads/u1-banner-\\d+\\.jpg"));
        Bitmap banner = served("banner");
        assertEquals(1024, banner.getWidth());
        // 1024/3 is 341 in integer division; the delta of 1 accepts 340 to 342, which covers
        // rounding of 341.33.
        assertEquals(1024 / 3, banner.getHeight(), 1);
        ImageView bannerView = account.findViewById(R.id.banner);
        AppLauncher.waitUntil("new banner shown", () -> bannerView.getDrawable() instanceof BitmapDrawable
                && orange(((BitmapDrawable) bannerView.getDrawable()).getBitmap().getPixel(0, 0)));
    }
}
