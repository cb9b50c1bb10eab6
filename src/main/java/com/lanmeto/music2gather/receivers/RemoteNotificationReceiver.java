/*
 * Receives push callbacks from the push SDK's MessageReceiver and records each one through
 * RemoteLogger under one shared tag. The opened-notification callback alone does more: it parses
 * the extra string as JSON into a notification object and, when that object holds a deep link,
 * opens the link through CommonUtils.openWeb. Every other callback only logs and ignores its
 * payload.
 */
package com.lanmeto.music2gather.receivers;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.helper.RemoteLogger;
import com.google.gson.Gson;

import java.util.Map;

import timber.log.Timber;

public class RemoteNotificationReceiver extends MessageReceiver {
    private static final String TAG = "remote_notification";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Title and summary are concatenated into the message, so null values show up as the text
        // null in the log.
        RemoteLogger.log(TAG, "onNotification, title:" + title + " summary:" + summary);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        RemoteLogger.log(TAG, "onMessage, messageId:" + cPushMessage.getMessageId());
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // called when user clicked the Notification in drawer
        Timber.v("onNotificationOpened, title:%s summary:%s extraMap:%s", title, summary, extraMap);
        // Gson returns null for a null or empty string, and the check below handles that case;
        // malformed JSON throws instead.
        JSON.Notification notification = new Gson().fromJson(extraMap, JSON.Notification.class);
        if (notification == null) {
            RemoteLogger.log(TAG, "onNotificationOpened, title:" + title);
            return;
        }
        RemoteLogger.log(TAG, "onNotificationOpened, title:" + title + " deepLink:" + notification.getDeepLink());
        // TextUtils.isEmpty treats both null and "" as empty, so a notification without a link
        // opens nothing.
        if (!TextUtils.isEmpty(notification.getDeepLink())) {
            CommonUtils.openWeb(context, notification.getDeepLink());
        }
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        RemoteLogger.log(TAG, "onNotificationClickedWithNoAction");
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        RemoteLogger.log(TAG, "onNotificationReceivedInApp");
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        RemoteLogger.log(TAG, "onNotificationRemoved");
    }
}
