/*
 * Static helpers shared by the SDK. They cover the server address and logged-in user id from
 * stored preferences, a JSON summary of the device, and locale-fixed formatting of sizes,
 * durations, counts and timestamps. They also do pixel conversions and screen, status bar and
 * package queries. Each method is stateless and reads what it needs from the given Context.
 */
package com.jalrorix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * SDK 服务器地址：https:// 加 PreferenceUtil 中的环境域名；系统属性 jalrorix.server 可把它指向别的服务器
     */
    public static String getBaseUrl(Context context) {
        String server = System.getProperty("jalrorix.server");
        if (server != null && !server.isEmpty()) {
            return server;
        }
        return "https://" + PreferenceUtil.getEnv(context);
    }

    public static String getLoginUserId(Context context) {
        // Returns an empty string when no user id has been stored.
        return PreferenceUtil.getSharePref(context, "user_id", "");
    }

    public static String getNetworkType(Context context) {
        return NetworkUtil.getNetworkType(context);
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the screen size bits, so both large and xlarge layouts count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 设备信息，json 字符串
     */
    public static String getSystemMessage(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        JsonObject jo = new JsonObject();
        jo.addProperty("os", "android");
        jo.addProperty("os_version", Build.VERSION.RELEASE);
        jo.addProperty("sdk_int", Build.VERSION.SDK_INT);
        jo.addProperty("brand", Build.BRAND);
        jo.addProperty("model", Build.MODEL);
        jo.addProperty("screen_width", dm.widthPixels);
        jo.addProperty("screen_height", dm.heightPixels);
        jo.addProperty("density", dm.density);
        // net_type is whatever NetworkUtil reports for the current connection.
        jo.addProperty("net_type", getNetworkType(context));
        return jo.toString();
    }

    /**
     * 把 url 中的非 ASCII 字符和空格编码，保留 url 本身的结构字符
     */
    public static String encodeString(String url) {
        // Characters in the second argument are left as they are, so a space becomes %20 while ?,
        // = and & keep the query intact. Because '%' is in the list, sequences that are already
        // escaped are not encoded twice.
        return url == null ? null : Uri.encode(url, ":/?&=#%@+,;!$*'()[]~");
    }

    public static String format(String format, Object... args) {
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, format, args);
    }

    /**
     * 字节数转为可读的大小，如 1536 → 1.50KB
     */
    public static String formatLengthString(long length) {
        if (length < 1024) {
            return length + "B";
        } else if (length < 1024 * 1024) {
            return format("%.2fKB", length / 1024f);
        } else if (length < 1024 * 1024 * 1024) {
            // The thresholds are exact powers of 1024, e.g. 5242880 bytes is 5 × 1024 × 1024 and
            // prints 5.00MB.
            return format("%.2fMB", length / 1024f / 1024f);
        }
        return format("%.2fGB", length / 1024f / 1024f / 1024f);
    }

    public static String formatTimeString(String pattern, long time) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads; the device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 毫秒转为 mm:ss，一小时以上为 h:mm:ss
     */
    public static String stringForTime(long timeMs) {
        // Sub-second remainders are dropped. For example, 3725000 ms is 3725 s, giving hours 1,
        // minutes 2, seconds 5 and "1:02:05", while 65000 ms gives "01:05".
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return format("%02d:%02d", minutes, seconds);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10dp
        // at density 2.75 is 27.5 and becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * @return {屏幕宽, 屏幕高}，像素
     */
    public static int[] getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, and the height is then
        // reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 应用的 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 数量的简短写法：一万以下原样，以上以万为单位保留一位小数，如 12345 → 1.2万
     */
    public static String formatCount(Context context, int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return format("%.1f万", count / 10000f);
    }

    /**
     * 当前时间，yyyyMMddHHmmss，用于文件名
     */
    public static String formatCurrentTime() {
        return formatTimeString("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd HH:mm" 形式的时间转为毫秒，空或无法解析时为 0
     */
    public static long parseTimeString2(String time) {
        if (time == null || time.isEmpty()) {
            return 0;
        }
        // The pattern with seconds goes first; text without seconds fails it and falls through to
        // the shorter pattern.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim()).getTime();
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return 0;
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
