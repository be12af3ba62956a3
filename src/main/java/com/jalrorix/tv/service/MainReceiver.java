/*
 * Receives JPush broadcasts and routes them by action string. Registration broadcasts and plain
 * incoming notifications are only logged. A custom message, or the extra data of a notification
 * the user opened, is handed with its message id to JalrorixAppUtils.handleNotification, but only
 * when that text is non-empty. Any other action is logged as unhandled.
 */
package com.jalrorix.tv.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrorix.tv.util.JalrorixAppUtils;
import com.jalrorix.util.Logger;

/**
 * 用于接收极光的广播
 */
public class MainReceiver extends BroadcastReceiver {

    private static final String TAG = "MainReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        Logger.d(TAG, "onReceive - " + action);
        if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Logger.d(TAG, "EXTRA_REGISTRATION_ID: " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String pushId = bundle.getString("cn.jpush.android.MSG_ID");
            Logger.d(TAG, "收到自定义通知: " + message);
            // Null or empty payloads stop here. The trailing true marks this call as a custom
            // message, while the opened-notification path below passes false.
            if (!TextUtils.isEmpty(message)) {
                JalrorixAppUtils.handleNotification(context, message, pushId, true);
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
            Logger.d(TAG, "收到普通通知: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            // Opened notifications read their payload from the EXTRA key rather than the MESSAGE
            // key.
            if (bundle != null) {
                String message = bundle.getString("cn.jpush.android.EXTRA");
                String pushId = bundle.getString("cn.jpush.android.MSG_ID");
                Logger.d(TAG, "用户点击通知：" + message);
                if (!TextUtils.isEmpty(message)) {
                    JalrorixAppUtils.handleNotification(context, message, pushId, false);
                }
            }
        } else {
            Logger.d(TAG, "Unhandled intent - " + action);
        }
    }
}
