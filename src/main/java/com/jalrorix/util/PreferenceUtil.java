/*
 * Keeps SDK settings and progress maps in the "jalrorix_sdk" SharedPreferences file. The static
 * helpers come in typed set/get pairs over one private sp accessor. Maps are stored as Gson JSON
 * strings and read back as new HashMaps, so a caller changes a map by getting it, editing it and
 * setting it back whole. Per-video sizes use one key per video, formed by appending the id to a
 * prefix. The instance form from get only wraps the application context, to open preference files
 * by other names.
 */
package com.jalrorix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class PreferenceUtil {

    private static final String SP_NAME = "jalrorix_sdk";
    private static final String KEY_ENV = "env";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_LOG_DIR = "log_dir";
    private static final String KEY_VIDEO_PROGRESS = "video_progress";
    private static final String KEY_ACTUAL_WATCH_PROGRESS = "actual_watch_progress";
    private static final String KEY_VIDEO_SIZE = "video_size_";
    private static final String KEY_VIDEO_SIZE_HD = "video_size_hd_";
    private static final String KEY_AUDIO_INDEX = "audio_index";

    private final Context context;

    private PreferenceUtil(Context context) {
        // Holds the application context so that the instance does not keep a caller's activity
        // reachable.
        this.context = context.getApplicationContext();
    }

    public static PreferenceUtil get(Context context) {
        // Each call creates a new wrapper; no state is shared beyond the context.
        return new PreferenceUtil(context);
    }

    public SharedPreferences getSP(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setSharePref(Context context, String key, String value) {
        // apply writes in the background; gets in this process see the value at once.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getSharePref(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void setSharePref(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    /**
     * Reading a key that was stored with another type, such as a String, throws
     * ClassCastException.
     */
    public static long getSharePref(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void setSharePref(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void setEnv(Context context, String env) {
        setSharePref(context, KEY_ENV, env);
    }

    public static String getEnv(Context context) {
        // Returns null when no environment was ever set.
        return getSharePref(context, KEY_ENV, null);
    }

    public static void setChannel(Context context, String channel) {
        setSharePref(context, KEY_CHANNEL, channel);
    }

    public static void setLogDir(Context context, String logDir) {
        setSharePref(context, KEY_LOG_DIR, logDir);
    }

    public static String getLogDir(Context context) {
        return getSharePref(context, KEY_LOG_DIR, null);
    }

    public static HashMap<String, Double> getVideoProgress(Context context) {
        // With nothing stored, getSharePref returns null, Gson yields null, and a new empty map is
        // returned. A caller's edits are kept only after setVideoProgress is called.
        HashMap<String, Double> map = new Gson().fromJson(getSharePref(context, KEY_VIDEO_PROGRESS, null),
                new TypeToken<HashMap<String, Double>>() {
                }.getType());
        return map == null ? new HashMap<String, Double>() : map;
    }

    public static void setVideoProgress(Context context, HashMap<String, Double> map) {
        // Replaces the stored map as a whole. A null map is written as the JSON text "null", which
        // reads back as null and therefore as an empty map.
        setSharePref(context, KEY_VIDEO_PROGRESS, new Gson().toJson(map));
    }

    public static HashMap<String, String> getActualWatchProgress(Context context) {
        HashMap<String, String> map = new Gson().fromJson(getSharePref(context, KEY_ACTUAL_WATCH_PROGRESS, null),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        return map == null ? new HashMap<String, String>() : map;
    }

    public static void setActualWatchProgress(Context context, HashMap<String, String> map) {
        setSharePref(context, KEY_ACTUAL_WATCH_PROGRESS, new Gson().toJson(map));
    }

    /**
     * 视频文件（普通清晰度）的字节数，没有记录时为 0
     */
    public static long getVideoSize(Context context, String videoId) {
        // Example: video id "42" reads the key "video_size_42", and 0 is returned when nothing is
        // stored; the 0L literal selects the long overload.
        return getSharePref(context, KEY_VIDEO_SIZE + videoId, 0L);
    }

    public static void saveVideoSize(Context context, String videoId, long size) {
        setSharePref(context, KEY_VIDEO_SIZE + videoId, size);
    }

    /**
     * 视频文件（高清）的字节数，没有记录时为 0
     */
    public static long getVideoSizeHD(Context context, String videoId) {
        // Uses its own prefix, so the normal and HD sizes for the same id are stored under
        // different keys.
        return getSharePref(context, KEY_VIDEO_SIZE_HD + videoId, 0L);
    }

    public static void saveVideoSizeHD(Context context, String videoId, long size) {
        setSharePref(context, KEY_VIDEO_SIZE_HD + videoId, size);
    }

    /**
     * 试题 id → 提交的那次录音的序号
     */
    public static HashMap<String, String> getAudioIndex(Context context) {
        // Falls back to an empty map in the same way as getVideoProgress.
        HashMap<String, String> map = new Gson().fromJson(getSharePref(context, KEY_AUDIO_INDEX, null),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        return map == null ? new HashMap<String, String>() : map;
    }

    public static void setAudioIndex(Context context, HashMap<String, String> map) {
        setSharePref(context, KEY_AUDIO_INDEX, new Gson().toJson(map));
    }
}
