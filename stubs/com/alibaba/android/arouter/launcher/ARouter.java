// Stand-in for ARouter. Routes are the @Route paths of the activities declared in the app's
// manifest; navigation starts the matched activity with the Postcard's extras and returns the
// started Intent, or null (logged) when no route matches.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.HashMap;
import java.util.Map;

public class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter INSTANCE = new ARouter();
    private static Application app;
    private static boolean log;
    private Map<String, Class<?>> routes;
    private Postcard lastPostcard;

    public static void init(Application application) {
        app = application;
    }

    public static void openLog() {
        log = true;
    }

    /**
     * This does nothing here, while ARouter turns on its debug mode.
     */
    public static void openDebug() {
    }

    /**
     * This returns the instance even before init, whereas ARouter throws an InitException then.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    public synchronized Postcard build(String path) {
        lastPostcard = new Postcard(path);
        return lastPostcard;
    }

    /** The last Postcard built, for tests. */
    public synchronized Postcard getLastPostcard() {
        return lastPostcard;
    }

    public Object navigation(Context from, Postcard postcard, int requestCode) {
        Context context = from != null ? from : app;
        Class<?> target = context == null ? null : routes(context).get(postcard.getPath());
        if (target == null) {
            Log.w(TAG, "no route for " + postcard.getPath());
            return null;
        }
        Intent intent = new Intent(context, target).putExtras(postcard.getExtras());
        if (context instanceof Activity && requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        if (log) Log.d(TAG, "navigated " + postcard.getPath() + " to " + target.getName());
        // This returns the started Intent, whereas ARouter returns null after starting an
        // activity.
        return intent;
    }

    private synchronized Map<String, Class<?>> routes(Context context) {
        if (routes != null) return routes;
        Map<String, Class<?>> map = new HashMap<>();
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null) {
                for (ActivityInfo info : activities) {
                    try {
                        Class<?> c = Class.forName(info.name, false, context.getClassLoader());
                        Route route = c.getAnnotation(Route.class);
                        if (route != null) map.put(route.path(), c);
                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, "declared activity not found: " + info.name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no package info", e);
        }
        routes = map;
        return routes;
    }
}
