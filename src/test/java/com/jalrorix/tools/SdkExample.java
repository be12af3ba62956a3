/*
 * Calls the SDK in the order an app would and prints what each call returned instead of asserting.
 * login and loadResource report through callbacks into one list, which is printed once both have
 * answered. enterClass then goes through a loading screen to an ARouter route, and openWeb starts
 * the web screen.
 */
package com.jalrorix.tools;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.tv.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK called the way an app calls it (not a test; it asserts nothing), printing what each call gave back.
 * MyApplication.onCreate has already run JalrorixSDKManager.getInstance().init(this, false).
 * Run: mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @BeforeClass
    public static void server() {
        System.out.println("stand-in server: " + AppHost.server());
    }

    @Test
    public void run() throws Exception {
        JalrorixSDKManager sdk = JalrorixSDKManager.getInstance();
        // Both callbacks write here. The list is read only after waitFor sees two entries, one per
        // call.
        final List<String> results = new ArrayList<>();

        sdk.login("{\"userid\":\"13800000000\",\"token\":\"migu-token\",\"deviceId\":\"box-1\"}",
                new JalrorixSDKManager.LoginCallback() {
                    public void onLoginSuccess() {
                        results.add("login: success");
                    }

                    public void onLoginFail() {
                        results.add("login: failed");
                    }
                });

        sdk.loadResource(new JalrorixSDKManager.ResourceCallback() {
            public void onLoadSuccess() {
                // Reads the app name through LoadResourceUtil, so the printed name shows which
                // resources were loaded.
                results.add("loadResource: loaded \"" + LoadResourceUtil.getInstance().getString(com.jalrorix.tv.R.string.app_name) + "\"");
            }

            public void onLoadFail(String error) {
                results.add("loadResource: failed, " + error);
            }
        });
        // Two entries means login and loadResource have both answered, whether they succeeded or
        // failed.
        AppHost.waitFor(() -> results.size() == 2);
        results.forEach(System.out::println);

        // enterClass needs an activity to start its loading screen for a result.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        String lesson = "{\"start_at\":\"2024-05-01 19:00\",\"ws_url\":\"ws://class.example/1\",\"im_group_id\":\"g1\",\"http_urls\":{}}";
        sdk.enterClass(app, lesson, "session-id", 1);
        // The loading screen does the routing. It must be launched and run until it finishes
        // before the postcard is read.
        Activity loading = AppHost.follow(shadowOf(app).getNextStartedActivityForResult().intent);
        AppHost.waitFor(loading::isFinishing);
        Postcard classRoute = ARouter.getInstance().getLastPostcard();
        System.out.println("enterClass: routed to " + classRoute.getPath() + " " + classRoute.getExtras());

        // openWeb only records an intent; the next line reads it back without launching the
        // screen.
        sdk.openWeb(AppHost.server() + "/namischool/v1/index.html");
        Intent web = AppHost.nextStarted();
        System.out.println("openWeb: started " + web.getComponent().getShortClassName() + " for " + web.getStringExtra("url"));
    }
}
