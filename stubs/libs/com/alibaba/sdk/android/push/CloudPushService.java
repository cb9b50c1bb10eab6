// Stand-in for Alibaba cloud push's CloudPushService (com.alibaba.sdk.android.push) written for
// this project. No push channel is opened: register makes a device id (random, UUID-based, kept
// for the life of the process) and tags are kept in memory. Callbacks arrive on the main thread,
// after the call returns, as the real service's do.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {
    private static final String TAG = "CloudPushService";
    /** Icon of the notifications MessageReceiver posts; 0 means the application's icon. */
    static volatile int notificationSmallIcon;
    private static String deviceId;

    private final Set<String> deviceTags = new LinkedHashSet<>();

    public void setNotificationSmallIcon(int iconResId) {
        notificationSmallIcon = iconResId;
    }

    public void onAppStart() {
        Log.i(TAG, "app started");
    }

    public void register(Context context, final CommonCallback callback) {
        if (context == null) {
            post(() -> callback.onFailed("INVALID_PARAM", "context is null"));
            return;
        }
        synchronized (CloudPushService.class) {
            if (deviceId == null) deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        Log.i(TAG, "registered " + context.getPackageName() + " as device " + deviceId);
        post(() -> callback.onSuccess("success"));
    }

    /** The id made by register; null until then. */
    public String getDeviceId() {
        return deviceId;
    }

    /** Target 1 is this device, the only target kept here; the alias is ignored. */
    public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
        changeTags(true, target, tags, callback);
    }

    public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
        changeTags(false, target, tags, callback);
    }

    private void changeTags(boolean bind, int target, String[] tags, final CommonCallback callback) {
        final String error;
        if (deviceId == null) {
            error = "device is not registered";
        } else if (target != 1) {
            error = "unsupported target " + target;
        } else if (tags == null || tags.length == 0) {
            error = "no tags";
        } else {
            error = null;
            synchronized (deviceTags) {
                if (bind) deviceTags.addAll(Arrays.asList(tags));
                else deviceTags.removeAll(Arrays.asList(tags));
                Log.i(TAG, "device tags now " + deviceTags);
            }
        }
        if (error == null) post(() -> callback.onSuccess("success"));
        else post(() -> callback.onFailed("INVALID_PARAM", error));
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
