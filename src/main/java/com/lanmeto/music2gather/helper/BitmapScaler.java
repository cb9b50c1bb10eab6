package com.lanmeto.music2gather.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;

/**
 * Decodes an image file scaled down to a given width, keeping its aspect ratio. Images already
 * narrower than the width are returned at their own size.
 */
public class BitmapScaler {
    @NonNull private final File file;
    private final int width;

    public BitmapScaler(@NonNull File file, int width) {
        this.file = file;
        this.width = width;
    }

    /**
     * Throws IOException when the file is missing or is not an image.
     */
    @NonNull
    public Bitmap getScaled() throws IOException {
        String path = file.getAbsolutePath();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot decode image " + path);
        }

        // Power-of-two subsampling first, staying at or above the target width, so a large photo
        // is never decoded at full size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            throw new IOException("Cannot decode image " + path);
        }
        if (decoded.getWidth() <= width) {
            return decoded;
        }

        int height = Math.max(1, Math.round(decoded.getHeight() * (float) width / decoded.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
