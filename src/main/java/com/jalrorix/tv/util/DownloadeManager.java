/*
 * Downloads the launch image on a new thread to one fixed file, using a shared instance whose url
 * must be set with setData before download is called. The outcome goes to the given Handler:
 * MSG_SUCCESS with the absolute path as obj, or MSG_FAILED with a null obj.
 */
package com.jalrorix.tv.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.jalrorix.util.NetworkUtil;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * 下载启动图到 picSavePath/startPicPath。结果发给 handler：成功 1002（obj 为文件路径），失败 1001
 */
public class DownloadeManager {

    public static final int MSG_FAILED = 1001;
    public static final int MSG_SUCCESS = 1002;

    public static String picSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jalrorix";
    public static String startPicPath = "start_pic.png";

    private static DownloadeManager instance;
    private final OkHttpClient client = new OkHttpClient();
    private String url;

    public static synchronized DownloadeManager getInstance() {
        if (instance == null) {
            instance = new DownloadeManager();
        }
        return instance;
    }

    /**
     * @return 本地启动图的路径，文件不存在时为 ""
     */
    public String checkLocalFile(String url) {
        File file = new File(picSavePath, startPicPath);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    public void setData(String url) {
        this.url = url;
    }

    public void download(Context context, final Handler handler) {
        // The url is copied before the thread starts, so a later setData does not change a
        // download already under way.
        final String url = this.url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(picSavePath, startPicPath);
                boolean ok = false;
                try {
                    // downloadFile writes a .tmp file and then renames it, so the target is
                    // replaced only after a complete download.
                    ok = NetworkUtil.downloadFile(client, url, file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent from the worker thread; the handler runs the message on its own looper
                // thread.
                handler.sendMessage(Message.obtain(handler, ok ? MSG_SUCCESS : MSG_FAILED, ok ? file.getAbsolutePath() : null));
            }
        }).start();
    }
}
