/*
 * Turns a JSON push message into either an immediate launch of LaunchActivity or a system
 * notification that opens it later. The message is parsed with Gson into Notification, and a
 * target address is chosen. The same intent, carrying that address as WEB_URL, is used in both
 * branches. Malformed JSON is logged and dropped.
 */
package com.jalrorix.tv.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jalrorix.tv.R;
import com.jalrorix.tv.model.Notification;
import com.jalrorix.tv.ui.LaunchActivity;
import com.jalrorix.util.Logger;

public class JalrorixAppUtils {

    /**
     * The same id is used both to create the channel and to build notifications; on API 26 and
     * above the two must match.
     */
    private static final String PUSH_CHANNEL_ID = "push";

    /**
     * 处理极光消息：isCustom 为刚收到的自定义消息，未隐藏时弹出系统通知；否则为用户点击通知，打开其链接
     */
    public static void handleNotification(Context context, String message, String pushId, boolean isCustom) {
        Notification notification;
        try {
            notification = new Gson().fromJson(message, Notification.class);
        } catch (JsonParseException e) {
            Logger.e(e, "bad push message: " + message);
            return;
        }
        // Gson can return null, for example for blank input, so this check comes before the
        // push_id field is written.
        if (notification == null) return;
        notification.push_id = pushId;
        // url first; view is used only when it is itself a web address.
        String url = !TextUtils.isEmpty(notification.url) ? notification.url
                : URLUtil.isNetworkUrl(notification.view) ? notification.view : null;
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("WEB_URL", url);
        // NEW_TASK is required when startActivity is called from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!isCustom) {
            context.startActivity(intent);
            return;
        }
        if (notification.hide) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not make a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID, "消息推送",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The push id's hash is both the request code and the notification id. A null push id
        // always gives 0, and FLAG_UPDATE_CURRENT then rewrites the PendingIntent that shares that
        // code.
        int id = pushId == null ? 0 : pushId.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(id, new NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon_launch_bg)
                .setContentTitle(notification.title)
                .setContentText(notification.content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
