/*
 * Checks the app's push receiver by sending broadcasts with the push SDK's cn.jpush.android
 * actions, with category com.jalrorix.tv, to the application and idling the main looper so the
 * receiver has run. A custom message with title, content and url becomes a notification keyed by
 * the message id's hash; its content intent opens LaunchActivity, which passes the url on to
 * WebActivity. An opened notification starts an activity whose WEB_URL comes from url first, then
 * view. Hidden, malformed and other messages show and start nothing. Operator results clear
 * JpushUtil.isOperatoring and keep an alias only when its error code is 0.
 */
package com.jalrorix.tv.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalrorix.tv.AppHost;
import com.jalrorix.tv.WebActivity;
import com.jalrorix.tv.ui.LaunchActivity;
import com.jalrorix.tv.util.JpushUtil;
import com.jalrorix.util.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static String server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Every broadcast carries message id "m1", which is why the notification is looked up by
     * "m1".hashCode(); the idle lets the receiver run before the caller asserts.
     */
    private static void send(String action, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString(key, value);
        extras.putString("cn.jpush.android.MSG_ID", "m1");
        app().sendBroadcast(new Intent(action).addCategory("com.jalrorix.tv").putExtras(extras));
        AppHost.idle();
    }

    @Test
    public void customMessageShowsNotificationThatOpensItsUrl() throws Exception {
        String url = server + "/namischool/v2/index.html?course=7";
        send("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE",
                "{\"title\":\"新课\",\"content\":\"上线了\",\"url\":\"" + url + "\"}");
        // The notification id is the hash of the message id, so repeating a message id reuses the
        // same id.
        Notification shown = notifications().getNotification("m1".hashCode());
        assertEquals("新课", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("上线了", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        AppHost.launch(LaunchActivity.class, open);
        // Advances the main looper's clock by three seconds, so tasks LaunchActivity posted with a
        // delay up to that time run before the WebActivity start is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent web = AppHost.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("LOADURL"));
    }

    @Test
    public void openedNotificationOpensUrlThenWebViewOnly() {
        String opened = "cn.jpush.android.intent.NOTIFICATION_OPENED";
        send(opened, "cn.jpush.android.EXTRA", "{\"url\":\"" + server + "/a\",\"view\":\"" + server + "/b\"}");
        // When both are present, url wins over view.
        assertEquals(server + "/a", AppHost.nextStarted().getStringExtra("WEB_URL"));
        send(opened, "cn.jpush.android.EXTRA", "{\"view\":\"" + server + "/b\"}");
        Intent started = AppHost.nextStarted();
        assertEquals(server + "/b", started.getStringExtra("WEB_URL"));
        // A view that is a URL, given alone, is passed as WEB_URL to LaunchActivity.
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        send(opened, "cn.jpush.android.EXTRA", "{\"view\":\"course_list\"}");
        // A view that is not a URL, here "course_list", still starts an activity but without
        // WEB_URL.
        assertNull(AppHost.nextStarted().getStringExtra("WEB_URL"));
    }

    @Test
    public void hiddenBadAndPlainMessagesShowNothing() {
        // A hidden message, text that is not JSON, a broken extra on an opened notification, a
        // received notification and a registration id all leave no notification and no started
        // activity.
        send("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "{\"title\":\"t\",\"hide\":true}");
        send("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "not json");
        send("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "[1,");
        send("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "cn.jpush.android.EXTRA", "{\"url\":\"" + server + "/a\"}");
        send("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "r1");
        assertEquals(0, notifications().size());
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void operatorResultsStoreAliasOnSuccessAndClearTheBusyFlag() {
        // Rows are operator, alias, error code. Trace: "a1" with 0 is stored; "a2" with 6002 is
        // not, so "a1" remains; the tag and check_tag rows carry no alias and leave it too.
        String[][] results = {{"alias", "a1", "0"}, {"alias", "a2", "6002"}, {"tag", null, "0"}, {"check_tag", null, "0"}};
        for (String[] r : results) {
            // Set busy before every broadcast, so each row shows on its own that the receiver
            // cleared the flag, whatever the error code.
            JpushUtil.isOperatoring = true;
            app().sendBroadcast(new Intent("cn.jpush.android.intent.OPERATOR_RESULT").addCategory("com.jalrorix.tv")
                    .putExtra("operator", r[0]).putExtra("alias", r[1]).putExtra("error_code", Integer.parseInt(r[2])));
            AppHost.idle();
            assertFalse(r[0], JpushUtil.isOperatoring);
            assertEquals("a1", PreferenceUtil.getSharePref(app(), "alias_operator_result", null));
        }
    }
}
