/*
 * Static helpers used across the app: storage locations under the app's internal files directory,
 * free-space queries wrapped as Observables, time and duration text, small view and keyboard
 * utilities, mapping errors to user messages, MD5 hashing of files and zip extraction into a
 * folder. The methods keep no state and do not depend on each other's call order. Several path
 * helpers build on getAppFolder, so the download, accompaniment and practice folders share one
 * root. String resources come from the passed Context, or from the application singleton in
 * getMonthText and getMessage.
 */
package com.lanmeto.music2gather.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;

import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.Lesson;
import com.lanmeto.music2gather.exception.ApiErrorException;
import com.lanmeto.music2gather.options.InterruptType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rx.Observable;
import rx.functions.Action0;

import timber.log.Timber;

@SuppressLint("DefaultLocale")
public class CommonUtils {
    /**
     * Defined as the negation of isWechatPayment, so with that method returning true this always
     * returns false.
     */
    public static boolean isGooglePlayPayment() {
        return !isWechatPayment();
    }

    public static boolean isWechatPayment() {
        return true;
    }

    /**
     * Free bytes on the data partition are available blocks times block size. Both values are held
     * as long, so the product is computed in 64 bits.
     */
    private static long getAvailableInternalMemorySpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    private static long getAvailableExternalMemorySpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    @NonNull
    public static Observable<Long> availableExternalMemorySpace() {
        // fromCallable defers the StatFs query until subscription and runs it on whichever thread
        // subscribes.
        return Observable.fromCallable(CommonUtils::getAvailableExternalMemorySpace);
    }

    @NonNull
    public static Observable<Long> availableInternalMemorySpace() {
        return Observable.fromCallable(CommonUtils::getAvailableInternalMemorySpace);
    }

    @NonNull
    public static String getDownloadPath(@NonNull Context context) {
        // Result is "<filesDir>/downloads"; nothing is created on disk here.
        return getAppFolder(context) + "/downloads";
    }

    @NonNull
    public static File getUnzipRootDir(@NonNull Context context) {
        // Built from the given context's files directory rather than through getAppFolder; only
        // the path is formed and no directory is created.
        return new File(context.getFilesDir().getAbsolutePath() + "/downloads/t");
    }

    @Nullable
    public static File getCacheDir(@NonNull Context context) {
        return context.getCacheDir();
    }

    @NonNull
    public static File getAccompanimentsDir(@NonNull Context context, int skillId) {
        String path = getDownloadPath(context) + "/accompaniments/" + skillId;
        File file = new File(path);
        // The mkdirs result is ignored, so the returned File may not exist if creation failed; it
        // returns false harmlessly when the folder already exists.
        file.mkdirs();
        return file;
    }

    @NonNull
    public static String getAppFolder(@NonNull Context context) {
        return context.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    @NonNull
    public static String getPracticeFolder(@NonNull Context context, int skillId) {
        return getAppFolder(context) + "/practice/" + skillId;
    }

    @SuppressLint("SimpleDateFormat")
    @Nullable
    public static File createPracticeFile(@NonNull Context context, int skillId) throws IOException {
        // The name has one-second resolution, so two calls within the same second for the same
        // skill yield the same path.
        String timeStr = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());

        File folder = new File(CommonUtils.getPracticeFolder(context, skillId));
        if (!folder.exists()) {
            // Null is returned only when the folder is missing and cannot be created. Otherwise a
            // path is returned, but the .m4a file itself is not created.
            if (!folder.mkdirs()) {
                return null;
            }
        }
        return new File(folder, String.format("%s.m4a", timeStr));
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Examples: 999 gives "999"; 1234 gives 1.234, shown as "1.2K"; 9999 rounds to "10.0K"; 12345
     * gives 12.345, truncated by the int cast to "12K". Negative counts fall into the first
     * branch.
     */
    public static String toKiloCount(int viewCount) {
        String result;
        if (viewCount < 1000) {
            result = String.valueOf(viewCount);
        } else if (viewCount >= 1000 && viewCount < 10000) {
            result = String.format("%.1fK", viewCount * 0.001);
        } else {
            result = String.format("%dK", (int) (viewCount * 0.001));
        }
        return result;
    }

    @NonNull
    public static Observable<Bitmap> takeSnapshot(@NonNull View view) {
        // Emits a single bitmap of the view at its current size, then completes. A view with zero
        // width or height makes createBitmap throw, which is caught and delivered as onError.
        // Nothing is emitted once the subscriber has unsubscribed.
        return Observable.create(subscriber -> {
            try {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(bitmap);
                    subscriber.onCompleted();
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * timestamp must be in seconds, because it is compared with currentTimeMillis divided by 1000.
     * Months count as 30 days and years as 365. For example, a diff of 7200 gives 2 hours. A
     * future timestamp gives a negative diff and falls into the "now" branch.
     */
    public static String formatMessageTime(@NonNull Context context, long timestamp) {
        long now = (System.currentTimeMillis() / 1000);
        long diff = now - timestamp;

        if (diff < 60) {
            return context.getString(R.string.time_format_now);
        } else if (diff >= 60 && diff < 60 * 60) {
            int min = (int) diff / 60;
            return context.getString(R.string.time_format_min, min);
        } else if (diff >= 60 * 60 && diff < 60 * 60 * 24) {
            int hours = (int) diff / (60 * 60);
            return context.getString(R.string.time_format_hours, hours);
        } else if (diff >= 60 * 60 * 24 && diff < 60 * 60 * 24 * 30) {
            int days = (int) (diff / (60 * 60 * 24));
            return context.getString(R.string.time_format_days, days);
        } else if (diff >= 60 * 60 * 24 * 30 && diff < 60 * 60 * 24 * 365) {
            int months = (int) (diff / (60 * 60 * 24 * 30));
            return context.getString(R.string.time_format_month, months);
        } else {
            int years = (int) (diff / (60 * 60 * 24 * 365));
            return context.getString(R.string.time_format_year, years);
        }
    }

    /**
     * Example: 3725 gives 5 seconds, (62 % 60) = 2 minutes and 1 hour, so "01:02:05". Hours are
     * not wrapped and can grow past two digits.
     */
    public static String formatPracticeDuration(int seconds) {
        int hours;
        int minutes;
        int secs;
        secs = seconds % 60;
        minutes = (seconds / 60) % 60;
        hours = (seconds / 3600);
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    public static int getMonthIndex(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so adding 1 yields 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getYear(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public static String getHeadDayText(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Day of month is zero-padded to two digits, e.g. 5 gives "05".
        return String.format("%02d", dayOfMonth);
    }

    public static String getMonthText(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int idx = calendar.get(Calendar.MONTH);

        // Index order matches Calendar.MONTH, where January is 0 and December is 11.
        int[] ids = {
                R.string.month_january,
                R.string.month_february,
                R.string.month_march,
                R.string.month_april,
                R.string.month_may,
                R.string.month_june,
                R.string.month_july,
                R.string.month_august,
                R.string.month_september,
                R.string.month_october,
                R.string.month_november,
                R.string.month_december
        };

        // Resolved through the application singleton rather than a passed Context.
        return M2GApp.getInstance().getString(ids[idx]);
    }

    public static String getMonthAbbre(Context context, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int idx = calendar.get(Calendar.MONTH);

        int[] ids = {
                R.string.month_abbr_jan,
                R.string.month_abbr_feb,
                R.string.month_abbr_mar,
                R.string.month_abbr_apr,
                R.string.month_abbr_may,
                R.string.month_abbr_jun,
                R.string.month_abbr_jul,
                R.string.month_abbr_aug,
                R.string.month_abbr_sep,
                R.string.month_abbr_oct,
                R.string.month_abbr_nov,
                R.string.month_abbr_dec
        };

        return context.getString(ids[idx]);
    }

    public static void openWeb(@NonNull Context context, @NonNull String url) {
        // The URL is logged before launching. If no installed app handles ACTION_VIEW for it,
        // startActivity throws ActivityNotFoundException to the caller.
        RemoteLogger.log(CommonUtils.class.getSimpleName(), "try open:" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static boolean isLandscape(@NonNull Activity activity) {
        return Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation;
    }

    @NonNull
    public static String composeLocation(@NonNull String nation, @NonNull String province) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(nation)) {
            sb.append(nation);
            if (!TextUtils.isEmpty(province)) {
                sb.append("・");
            }
        }

        if (!TextUtils.isEmpty(province)) {
            sb.append(province);
        }

        if (TextUtils.isEmpty(sb.toString())) {
            return "";
        }

        return sb.toString();
    }

    @NonNull
    public static Date getDateFromDatePicker(@NonNull DatePicker datePicker) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar's, so they pass through unchanged. Hour,
        // minute and second keep the current time taken from getInstance.
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    /**
     * Example: 125 gives "02:05". Minutes are not wrapped into hours, so 3600 gives "60:00".
     */
    public static String getSecText(int sec) {
        String result;

        int iMin = sec / 60;
        int iSec = sec % 60;

        result = String.format("%02d:%02d", iMin, iSec);

        return result;
    }

    public static int getScreenHeight(@NonNull Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int dp2Px(@NonNull Context context, int dp) {
        // The product is truncated, e.g. density 1.5 times 3 dp is 4.5, giving 4 px.
        return (int) (getDensity(context) * dp);
    }

    private static float getDensity(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static void showKeyboard(@NonNull Context context, @Nullable View iptView) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // With no view given, a new View created from the context is focused and passed to the
            // input manager.
            if (iptView == null) {
                iptView = new View(context);
            }
            iptView.requestFocus();
            inputManager.showSoftInput(iptView, 0);
        }
    }

    public static void hideKeyboard(@NonNull Context context, @Nullable View iptView) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // A freshly created View is not attached to a window, so its getWindowToken returns
            // null.
            if (iptView == null) {
                iptView = new View(context);
            }
            inputManager.hideSoftInputFromWindow(iptView.getWindowToken(), 0);
        }
    }

    @NonNull
    public static List<Integer> interrupt2Bookmarks(@NonNull List<Lesson.Interrupt> interrupts) {
        List<Integer> result = new ArrayList<>();
        for (Lesson.Interrupt interrupt : interrupts) {
            if (InterruptType.QUESTION != interrupt.getType()) {
                result.add(interrupt.getFrom());
            }
        }
        return result;
    }

    @NonNull
    public static GestureDetector createSwipeDownDetector(Context context, final float threhold, @Nullable final Action0 callback) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityY > threhold && callback != null) {
                    callback.call();
                }
                return false;
            }
        });
    }

    /**
     * For each signing certificate of the hard-coded package, logs the Base64 of its SHA-1 digest
     * ("SHA"). Any failure is printed and logged, never thrown.
     */
    public static void printSignature(@NonNull Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.lanmeto.music2gather",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e.toString());
        }
    }

    @NonNull
    public static File createTempFile(@NonNull String extension) throws IOException {
        String timeStr = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());

        File file;
        file = File.createTempFile(timeStr, extension, Environment.getExternalStorageDirectory());
        Timber.v("Temp file created:" + timeStr + extension);
        return file;
    }

    /**
     * The checks run in order. An HTTP error fills server_busy with its status code, e.g. 503.
     * Unknown host and socket timeout map to fixed strings, and ApiErrorException supplies its own
     * message. Any other throwable yields its message, or "Exception:" plus its simple class name
     * when the message is null or empty.
     */
    public static String getMessage(Throwable t) {
        String status;

        if (t instanceof retrofit2.adapter.rxjava.HttpException) {
            retrofit2.adapter.rxjava.HttpException res = (retrofit2.adapter.rxjava.HttpException) t;
            status = String.format(M2GApp.getInstance().getString(R.string.server_busy), res.code());
        } else if (t instanceof java.net.UnknownHostException) {
            status = M2GApp.getInstance().getString(R.string.no_internet_connection);
        } else if (t instanceof java.net.SocketTimeoutException) {
            status = M2GApp.getInstance().getString(R.string.connection_timeout);
        } else if (t instanceof ApiErrorException) {
            ApiErrorException ex = (ApiErrorException) t;
            status = ex.getMessage();
        } else {
            if (TextUtils.isEmpty(t.getMessage())) {
                status = "Exception:" + t.getClass().getSimpleName();
            } else {
                status = t.getMessage();
            }
        }
        return status;
    }

    /**
     * Reads the file in 1 KB chunks until read returns -1. Any exception, including a missing
     * file, makes the method return null. The stream is closed in finally either way.
     */
    public static String fileToMD5(@NonNull String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            byte[] md5Bytes = digest.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception exc) {
                    // nothing
                }
            }
        }
    }

    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading one to keep
            // a zero-padded pair. For example, byte 0x0a becomes 266, "10a", then "0a". The
            // finished string is uppercased.
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal.toUpperCase();
    }

    private static boolean isInsideDirectory(@NonNull File dir, @NonNull File file) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links before comparing.
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/a/bc" from matching the directory
        // "/a/b".
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * Entries are streamed one by one and existing files are overwritten. If an exception stops
     * extraction, entries already written stay on disk.
     */
    public static void unzip(@NonNull File _zipFile, @NonNull File _targetLocation) throws IOException {

        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(_zipFile)));
        int size;
        byte[] buffer = new byte[8192];
        ZipEntry zipEntry;
        try {
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                File outFile = new File(_targetLocation, zipEntry.getName());
                // An entry name that resolves outside _targetLocation, e.g. "../x", aborts the
                // whole extraction with IOException.
                if (!isInsideDirectory(_targetLocation, outFile)) {
                    throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
                }
                File rootDir;
                if (zipEntry.isDirectory()) {
                    rootDir = outFile;
                } else {
                    rootDir = outFile.getParentFile();
                }

                // Creates missing parents for file entries too, since an archive need not list
                // directory entries before the files inside them.
                if (!rootDir.isDirectory()) {
                    if (!rootDir.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " + rootDir.getAbsolutePath());
                    }
                }

                if (zipEntry.isDirectory()) {
                    continue;
                }

                FileOutputStream fOut = new FileOutputStream(outFile);
                try {
                    // zipStream.read returns -1 at the end of the current entry, not the whole
                    // archive, so each entry gets exactly its own bytes.
                    while ((size = zipStream.read(buffer)) != -1) {
                        fOut.write(buffer, 0, size);
                    }
                } finally {
                    fOut.close();
                }
            }
        } finally {
            zipStream.close();
        }
    }
}
