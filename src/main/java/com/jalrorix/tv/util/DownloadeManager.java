package com.jalrorix.tv.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
        final String url = this.url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(picSavePath);
                File file = new File(dir, startPicPath);
                File tmp = new File(dir, startPicPath + ".tmp");
                boolean ok = false;
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null && (dir.exists() || dir.mkdirs())) {
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        }
                        ok = tmp.renameTo(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!ok) {
                    tmp.delete();
                }
                handler.sendMessage(Message.obtain(handler, ok ? MSG_SUCCESS : MSG_FAILED, ok ? file.getAbsolutePath() : null));
            }
        }).start();
    }
}
