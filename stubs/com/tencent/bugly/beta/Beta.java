// Stand-in for Bugly's upgrade module (Beta). The upgrade info comes from the app's server:
// GET <jalrorix.server>/bugly/upgrade answers JSON with the fields of UpgradeInfo. It is fetched
// on first use (again when jalrorix.server changes); an unset property or a failed fetch gives an
// empty UpgradeInfo. startDownload() starts or pauses an HTTP download of apkUrl (resolved
// against jalrorix.server when relative) into the app's files dir; progress goes to the
// registered listener on the main looper.
package com.tencent.bugly.beta;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Beta {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static String fetchedFrom;
    private static UpgradeInfo upgradeInfo;
    private static DownloadTask task;
    private static DownloadListener listener;
    private static Call call;
    private static volatile int run;

    /**
     * Callers here never get null, even with no upgrade to offer, unlike Bugly's getUpgradeInfo,
     * which returns null when there is no upgrade strategy.
     */
    public static synchronized UpgradeInfo getUpgradeInfo() {
        String server = System.getProperty("jalrorix.server");
        if (upgradeInfo == null || (server == null ? fetchedFrom != null : !server.equals(fetchedFrom))) {
            cancelDownload();
            task = null;
            fetchedFrom = server;
            upgradeInfo = fetch(server);
        }
        return upgradeInfo;
    }

    private static UpgradeInfo fetch(final String server) {
        final UpgradeInfo[] out = new UpgradeInfo[1];
        if (server != null) {
            // Fetched on a worker thread, as callers ask from the main thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response r = CLIENT.newCall(new Request.Builder().url(server + "/bugly/upgrade").build()).execute();
                        try {
                            if (r.isSuccessful()) out[0] = new Gson().fromJson(r.body().string(), UpgradeInfo.class);
                        } finally {
                            r.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return out[0] != null ? out[0] : new UpgradeInfo();
    }

    public static synchronized DownloadTask getStrategyTask() {
        UpgradeInfo info = getUpgradeInfo();
        if (task == null) {
            task = new DownloadTask(resolve(info.apkUrl), new File(app().getFilesDir(), "upgrade_" + info.versionCode + ".apk"));
            task.file.delete();
        }
        return task;
    }

    private static String resolve(String apkUrl) {
        if (apkUrl == null || apkUrl.isEmpty()) return null;
        HttpUrl url = HttpUrl.parse(apkUrl);
        HttpUrl base = fetchedFrom == null ? null : HttpUrl.parse(fetchedFrom);
        if (url == null && base != null) url = base.resolve(apkUrl);
        return url == null ? null : url.toString();
    }

    public static synchronized DownloadTask startDownload() {
        final DownloadTask t = getStrategyTask();
        if (t.status == DownloadTask.DOWNLOADING) {
            stop(t, DownloadTask.PAUSED);
        } else if (t.status != DownloadTask.COMPLETE) {
            t.status = DownloadTask.DOWNLOADING;
            final int myRun = ++run;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(t, myRun);
                }
            }).start();
        }
        return t;
    }

    public static synchronized void cancelDownload() {
        if (task == null) return;
        stop(task, DownloadTask.DELETED);
        task.file.delete();
        task.savedLength = 0;
    }

    private static void stop(DownloadTask t, int status) {
        run++;
        if (call != null) call.cancel();
        call = null;
        t.status = status;
    }

    public static synchronized void registerDownloadListener(DownloadListener l) {
        listener = l;
    }

    public static synchronized void unregisterDownloadListener() {
        listener = null;
    }

    private static void download(final DownloadTask t, int myRun) {
        try {
            if (t.url == null) throw new IOException("no apk url");
            long saved = t.file.exists() ? t.file.length() : 0;
            Request.Builder rb = new Request.Builder().url(t.url);
            if (saved > 0) rb.header("Range", "bytes=" + saved + "-");
            Call c;
            synchronized (Beta.class) {
                if (run != myRun) return;
                c = call = CLIENT.newCall(rb.build());
            }
            Response r = c.execute();
            try {
                if (!r.isSuccessful()) {
                    fail(t, myRun, r.code(), "HTTP " + r.code());
                    return;
                }
                boolean append = saved > 0 && r.code() == 206;
                if (!append) saved = 0;
                long len = r.body().contentLength();
                t.totalLength = len < 0 ? -1 : saved + len;
                t.savedLength = saved;
                t.file.getParentFile().mkdirs();
                InputStream in = r.body().byteStream();
                OutputStream out = new FileOutputStream(t.file, append);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    long lastPercent = -1;
                    while ((n = in.read(buf)) != -1) {
                        if (run != myRun) return;
                        out.write(buf, 0, n);
                        t.savedLength += n;
                        if (t.totalLength > 0 && t.savedLength * 100 / t.totalLength != lastPercent) {
                            lastPercent = t.savedLength * 100 / t.totalLength;
                            post(t, 0, 0, null);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                r.close();
            }
            synchronized (Beta.class) {
                if (run != myRun) return;
                call = null;
                t.totalLength = t.savedLength;
                t.status = DownloadTask.COMPLETE;
            }
            post(t, DownloadTask.COMPLETE, 0, null);
        } catch (IOException e) {
            fail(t, myRun, -1, String.valueOf(e.getMessage()));
        }
    }

    private static void fail(DownloadTask t, int myRun, int code, String msg) {
        synchronized (Beta.class) {
            if (run != myRun) return;
            call = null;
            t.status = DownloadTask.FAILED;
        }
        post(t, DownloadTask.FAILED, code, msg);
    }

    /** kind 0 = progress, COMPLETE = completed, FAILED = failed. */
    private static void post(final DownloadTask t, final int kind, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l;
                synchronized (Beta.class) {
                    l = listener;
                }
                if (l == null) return;
                if (kind == DownloadTask.COMPLETE) {
                    l.onCompleted(t);
                } else if (kind == DownloadTask.FAILED) {
                    l.onFailed(t, code, msg);
                } else {
                    l.onReceive(t);
                }
            }
        });
    }

    private static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
