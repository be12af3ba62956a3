/*
 * Reads the active network's state through ConnectivityManager, supplies a web user agent, copies
 * cookies into the WebView cookie store, and downloads a URL to a file with OkHttp. The status
 * methods share activeNetwork and answer false, or "no network", when there is no active network.
 * downloadFile streams into a ".tmp" sibling and renames it to the target only after the whole
 * body has been written.
 */
package com.jalrorix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Available only means a connection is possible; isNetworkConnected is the stricter test
        // for an established link.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * @return "WIFI", "ETHERNET", "MOBILE", 其它类型的名称，或者 "no network"
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "no network";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                // Any other type falls back to the type name that NetworkInfo itself reports.
                return info.getTypeName();
        }
    }

    public static String getDefaultUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // WebSettings.getDefaultUserAgent can throw, for example when no WebView
            // implementation is present; the JVM http.agent property is used instead, and it may
            // be null.
            return System.getProperty("http.agent");
        }
    }

    public static void syncCookie(Context context, String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        // flush writes the cookie store to storage right away instead of waiting for a later sync.
        cookieManager.flush();
    }

    /**
     * 下载到临时文件，完成后再改名为 file
     */
    public static boolean downloadFile(OkHttpClient client, String url, File file) {
        // The temporary file sits beside the target, so the final rename stays within one
        // directory.
        File tmp = new File(file.getPath() + ".tmp");
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status or a missing body returns before any file is created.
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return tmp.renameTo(file);
        } catch (Exception e) {
            Logger.e(e, "downloadFile");
            // On any exception, including a failed partial write, the temporary file is deleted
            // and the target is left as it was.
            tmp.delete();
            return false;
        }
    }
}
