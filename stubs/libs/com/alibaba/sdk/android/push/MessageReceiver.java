// Stand-in for Alibaba cloud push's MessageReceiver (com.alibaba.sdk.android.push) written for
// this project. A push is delivered to a subclass registered in the manifest as a broadcast with
// one of these actions (all String extras unless noted):
//
//   com.alibaba.sdk.android.push.RECEIVE   a notification: "messageId" (made up if absent),
//       "title", "summary", "extraMap" (a JSON object of strings). onNotification is called and a
//       system notification is posted; tapping it broadcasts OPENED (or CLICKED_NO_ACTION when the
//       boolean extra "noAction" is true), dismissing it broadcasts REMOVED, both to the same
//       receiver class. With the boolean extra "inApp" true, onNotificationReceivedInApp is called
//       instead (int "openType", "openActivity", "openUrl") and nothing is posted.
//   com.alibaba.sdk.android.push.OPENED    "title", "summary", "extraMap" (JSON text, "{}" if
//       absent) -> onNotificationOpened
//   com.alibaba.sdk.android.push.CLICKED_NO_ACTION  the same extras -> onNotificationClickedWithNoAction
//   com.alibaba.sdk.android.push.REMOVED   "messageId" -> onNotificationRemoved
//   com.alibaba.sdk.android.push.MESSAGE   "messageId", "title", "content" -> onMessage
package com.alibaba.sdk.android.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.sdk.android.push.OPENED";
    public static final String ACTION_CLICKED_NO_ACTION = "com.alibaba.sdk.android.push.CLICKED_NO_ACTION";
    public static final String ACTION_REMOVED = "com.alibaba.sdk.android.push.REMOVED";
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.MESSAGE";
    private static final String TAG = "MessageReceiver";
    private static final String CHANNEL_ID = "cloud_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String messageId = intent.getStringExtra("messageId");
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraJson = intent.getStringExtra("extraMap");
        if (extraJson == null) extraJson = "{}";
        if (ACTION_NOTIFICATION.equals(action)) {
            if (messageId == null) messageId = UUID.randomUUID().toString();
            Map<String, String> extras = parseMap(extraJson);
            if (intent.getBooleanExtra("inApp", false)) {
                onNotificationReceivedInApp(context, title, summary, extras, intent.getIntExtra("openType", 0),
                        intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
            } else {
                onNotification(context, title, summary, extras);
                showNotification(context, messageId, title, summary, extraJson, intent.getBooleanExtra("noAction", false));
            }
        } else if (ACTION_OPENED.equals(action)) {
            onNotificationOpened(context, title, summary, extraJson);
        } else if (ACTION_CLICKED_NO_ACTION.equals(action)) {
            onNotificationClickedWithNoAction(context, title, summary, extraJson);
        } else if (ACTION_REMOVED.equals(action)) {
            onNotificationRemoved(context, messageId);
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, new CPushMessage(messageId, title, intent.getStringExtra("content")));
        } else {
            Log.w(TAG, "Ignored broadcast " + action);
        }
    }

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    public abstract void onMessage(Context context, CPushMessage message);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    private static Map<String, String> parseMap(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, "extraMap is not a JSON object: " + json);
        }
        return map;
    }

    /** Posts the notification; its tap and dismissal come back to this receiver class. */
    private void showNotification(Context context, String messageId, String title, String summary,
            String extraJson, boolean noAction) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = CloudPushService.notificationSmallIcon;
        int requestCode = messageId.hashCode();
        Intent tap = new Intent(noAction ? ACTION_CLICKED_NO_ACTION : ACTION_OPENED).setClass(context, getClass())
                .putExtra("messageId", messageId).putExtra("title", title)
                .putExtra("summary", summary).putExtra("extraMap", extraJson);
        Intent dismiss = new Intent(ACTION_REMOVED).setClass(context, getClass()).putExtra("messageId", messageId);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(summary)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, requestCode, tap, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, requestCode + 1, dismiss, flags));
        manager.notify(messageId, 0, builder.build());
    }
}
