package com.jalrorix.videocache;

import android.content.Context;

import java.io.File;

/**
 * Holds the app's one HttpProxyCacheServer, which caches into files/video-cache.
 */
public final class VideoProxy {
    private static int maxCount = 20;
    private static long maxSize = 512L * 1024 * 1024;
    private static boolean useProxy = true;
    private static HttpProxyCacheServer proxy;

    private VideoProxy() {
    }

    /**
     * Sets the limits for the files kept in the cache; with useProxy false, urls that are not
     * cached yet are played from the network directly.
     */
    public static synchronized void init(int maxCount, long maxSize, boolean useProxy) {
        VideoProxy.maxCount = maxCount;
        VideoProxy.maxSize = maxSize;
        VideoProxy.useProxy = useProxy;
    }

    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(getVideoCacheDir(context), maxCount, maxSize, useProxy);
        }
        return proxy;
    }

    public static File getVideoCacheDir(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "video-cache");
    }

    public static void cleanVideoCacheDir(Context context) {
        File[] files = getVideoCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static synchronized void shutdown() {
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
    }
}
