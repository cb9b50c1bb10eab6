package com.lanmeto.music2gather.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import timber.log.Timber;

/**
 * This class is used to help management user permission. If you use any activity, you must create
 * this class with a {@link Activity} parameter which will be the context to check permission.
 * <p>
 * If you need to display any UI or text to notice user which permission is missing, you must
 * use {@link PermissionCompatHelper#setListener(Listener)}.
 * By implementing {@link Listener} and then override {@link Listener#onGrantPermissionFailed(String)},
 * you can handle user interaction at this moment.
 */
@Deprecated
class PermissionCompatHelper {

    /**
     * Request code checked in onRequestPermissionsResult; results with any other code are ignored
     * here.
     */
    protected final int REQUEST_USER_PERMISSION = 200;
    /**
     * Commands waiting for a grant, in arrival order. Capacity is 10: offer on a full queue
     * returns false and that command is not kept.
     */
    protected @NonNull Queue<Command> commandQueue = new ArrayBlockingQueue<>(10);
    /**
     * Keeps to one permission request at a time; commands arriving while it is set only join the
     * queue.
     */
    protected boolean isWaitingPermissionGranted = false;
    protected Listener listener;
    private final Activity activity;


    public PermissionCompatHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param listener this listener will be invoked when user deny some permission required.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * This function will try to execute the command.
     * If permission required has been granted, the command will be executed, otherwise,
     * this class will send request user to grant permission, and push this command into {@link PermissionCompatHelper#commandQueue}
     * If permission grant successfully, all commands in {@link PermissionCompatHelper#commandQueue} will be executed, otherwise,
     * the listener {@link PermissionCompatHelper#listener} will be invoked
     *
     * @param command the command perform some function which required permissions grant by user
     */
    public void executeCommandWithPermissionCheck(@NonNull Command command) {
        // Already granted: the command runs at once and is never queued.
        if (isAllPermisssionGranted(command)) {
            command.exec();
        } else {
            Timber.v("Try to grant permission for " + command.name());
            commandQueue.offer(command);
            // Only the command that starts the wait supplies the permissions requested; later
            // queued commands share that one result.
            if (!isWaitingPermissionGranted) {
                isWaitingPermissionGranted = true;
                ActivityCompat.requestPermissions(activity, command.permissions(), REQUEST_USER_PERMISSION);
            }
        }
    }

    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == REQUEST_USER_PERMISSION) {
            // Cleared before handling the result so a command run from the queue can start a new
            // request.
            isWaitingPermissionGranted = false;
            // Only the first grant result decides. On success queued commands run in arrival
            // order; otherwise the listener, if set and a permission was returned, gets the first
            // requested permission and the queue is left as is.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                while (commandQueue.size() > 0) {
                    commandQueue.poll().exec();
                }
            } else if (listener != null && permissions.length > 0)
                listener.onGrantPermissionFailed(permissions[0]);
        }
    }

    // Every command required granted permisson must be one of two abtract classes bellow.
    public interface Command {
        void exec();

        @NonNull
        String name();

        @NonNull
        String[] permissions();
    }

    /**
     * Every command required writing to external storage must be ultilized this abtract class
     */
    public abstract static class WriteExternalStorageCommand implements Command {
        @NonNull
        @Override
        public String[] permissions() {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    /**
     * Every command required recording the audio must be ultilized this abtract class
     */
    public abstract static class RecordAudioCommand implements Command {
        @NonNull
        @Override
        public String[] permissions() {
            return new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    interface Listener {
        void onGrantPermissionFailed(String permission);
    }

    /**
     * An empty permission array yields true, so such a command always runs at once.
     */
    private boolean isAllPermisssionGranted(@NonNull Command command) {
        String[] permissions = command.permissions();
        for (int i = 0; i < permissions.length; i++) {
            if (!isPermissionGranted(permissions[i])) {
                return false;
            }
        }
        return true;
    }

    private boolean isPermissionGranted(@NonNull String permission) {
        return checkPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private int checkPermission(@NonNull String permission) {
        return ContextCompat.checkSelfPermission(activity, permission);
    }

}
