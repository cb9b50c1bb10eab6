/*
 * Opens the Crop library's crop screen on an image file with a fixed aspect ratio and writes the
 * output to a timestamped JPEG in the cache directory. When the activity result arrives, it
 * reports that file through Callback. doCrop must run before the forwarded onActivityResult,
 * because the destination field carries the output path between the two calls. Each instance
 * therefore tracks one pending crop at a time.
 */
package com.lanmeto.music2gather.helper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import timber.log.Timber;

public class CropImageHelper {
    /**
     * Set by doCrop and read by onActivityResult; stays null if a result arrives before any crop
     * was started.
     */
    private File destination;
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void doCrop(@NonNull Activity activity, File file, int wRatio, int hRatio) {
        destination = prepareDestination(activity);
        Uri source = Uri.fromFile(file);
        Uri result = Uri.fromFile(destination);

        Crop.of(source, result).withAspect(wRatio, hRatio).start(activity);
    }

    public void onActivityResult(int requestCode, int resultCode) {
        // -1 is Activity.RESULT_OK, so cancelled or failed crops never reach the callback.
        if (requestCode == Crop.REQUEST_CROP && resultCode == -1) {
            if (callback != null) {
                callback.onImageCropped(destination);
            }
        }
    }

    @NonNull
    private File prepareDestination(@NonNull Context context) {
        // Names have one-second resolution, so two crops in the same second share the output file.
        String timeStr = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());

        File root = context.getCacheDir();
        String filename = String.format("%s.jpg", timeStr);
        File result = new File(root, filename);
        Timber.v("暫存檔:" + filename);
        return result;
    }

    public interface Callback {
        void onImageCropped(File result);
    }
}
