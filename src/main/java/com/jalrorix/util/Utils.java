package com.jalrorix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.gson.JsonObject;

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
        return PreferenceUtil.getSharePref(context, "user_id", "");
    }

    public static String getNetworkType(Context context) {
        return NetworkUtil.getNetworkType(context);
    }

    public static boolean isTablet(Context context) {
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
        jo.addProperty("net_type", getNetworkType(context));
        return jo.toString();
    }

    /**
     * 把 url 中的非 ASCII 字符和空格编码，保留 url 本身的结构字符
     */
    public static String encodeString(String url) {
        return url == null ? null : Uri.encode(url, ":/?&=#%@+,;!$*'()[]~");
    }

    public static String format(String format, Object... args) {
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
            return format("%.2fMB", length / 1024f / 1024f);
        }
        return format("%.2fGB", length / 1024f / 1024f / 1024f);
    }

    public static String formatTimeString(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 毫秒转为 mm:ss，一小时以上为 h:mm:ss
     */
    public static String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return format("%02d:%02d", minutes, seconds);
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
