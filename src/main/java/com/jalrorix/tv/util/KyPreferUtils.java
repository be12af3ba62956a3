/*
 * Stores the launch image's local path and its last creation time in the "ky_prefer" preferences,
 * opened through the application instance, so every caller sees the same values. Missing entries
 * read back as the empty string and 0.
 */
package com.jalrorix.tv.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrorix.tv.MyApplication;

/**
 * 启动图：本地路径及其在服务器上的创建时间
 */
public class KyPreferUtils {

    private static final String KEY_LOCAL_AD_PIC_PATH = "local_ad_pic_path";
    private static final String KEY_LAST_PIC_CREATE_TIME = "last_pic_create_time";

    private static KyPreferUtils instance;

    public static synchronized KyPreferUtils getInstance() {
        if (instance == null) {
            instance = new KyPreferUtils();
        }
        return instance;
    }

    /**
     * Looked up on each call rather than cached; getSharedPreferences returns the same object for
     * a given name within the process.
     */
    private SharedPreferences sp() {
        return MyApplication.getInstance().getSharedPreferences("ky_prefer", Context.MODE_PRIVATE);
    }

    public String getLocalAdPicPath() {
        return sp().getString(KEY_LOCAL_AD_PIC_PATH, "");
    }

    public void storeLocalAdPicPath(String path) {
        sp().edit().putString(KEY_LOCAL_AD_PIC_PATH, path).apply();
    }

    public long getLstPicCreateTime() {
        return sp().getLong(KEY_LAST_PIC_CREATE_TIME, 0);
    }

    public void storeLastPicCreateTime(long createTime) {
        sp().edit().putLong(KEY_LAST_PIC_CREATE_TIME, createTime).apply();
    }
}
