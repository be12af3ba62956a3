/*
 * Persists server-supplied URL entries in a private SharedPreferences file and reads them back by
 * key, next to static endpoint constants built from a base address. A lazily created singleton
 * owns the preferences handle, and all three static methods reach it through the no-argument
 * getInstance.
 */
package com.jalrorix.tv.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.dangbei.edeviceid.LogUtil;
import com.jalrorix.tv.MyApplication;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUrlStore {

    public static String BACKUP_BEGIN = "http://203.0.113.10:10001";

    // 系统属性 jalrorix.server 可把服务器指向别处
    public static String BEGIN = System.getProperty("jalrorix.server", "https://ott.tvapp.example");

    // 获取初始信息
    public final static String URL_INITEQUIPMENT = BEGIN
            + "/api/client_version_info";

    // 获取点读机资源信息
    public static final String URL_GET_VIDEO = BEGIN + "/namiboxeasytv/api/v2/video/getVideoUrl";

    /**
     * The endpoint constants are concatenated once at class load, so reassigning BEGIN later
     * leaves them unchanged.
     */
    public static final String URL_RECEIVE_INFO = BEGIN + "/thirdevent/back/v1/receive/receiveInfo";

    private static HttpUrlStore prefer = null;
    private SharedPreferences settings;

    /**
     * The context argument is unused; the instance always takes the application object.
     */
    private static HttpUrlStore getInstance(Context context) {
        if (HttpUrlStore.prefer == null) {
            HttpUrlStore.prefer = new HttpUrlStore();
        }
        return HttpUrlStore.prefer;
    }

    private static HttpUrlStore getInstance() {
        return getInstance(MyApplication.getInstance());
    }

    private HttpUrlStore() {
        settings = MyApplication.getInstance().getSharedPreferences(
                MyApplication.getInstance().getPackageName()
                        + "__httpurlstore", Context.MODE_APPEND);
    }


    /**
     * Each JSON key k is saved as http_k_url with its value as a string, so key home becomes
     * http_home_url; a JSONException stops the loop, but keys already applied stay saved.
     */
    public static void storeHttpUrl(final JSONObject jsonObject) {
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                LogUtil.d("key---" + key + "---value---" + value);
                SharedPreferences.Editor editor = getInstance().settings.edit();
                editor.putString("http_" + key + "_url", value);
                editor.apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getHttpUrl(String key) {

        // Returns an empty string when the key was never stored.
        return getInstance().settings.getString("http_" + key + "_url", "");
    }

    public static void clearAllUrl() {
        SharedPreferences.Editor editor = getInstance().settings.edit();
        editor.clear();
        editor.apply();
    }
}
