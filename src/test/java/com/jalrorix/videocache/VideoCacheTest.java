package com.jalrorix.videocache;

import android.net.Uri;


import com.jalrorix.stubserver.StubServer;
import com.jalrorix.tv.AppHost;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    /** The cache proxy is one per process: it stops with the test, so no download of it goes on into the next one. */
    @After
    public void stopTheProxy() {
        VideoProxy.shutdown();
    }

    static HttpProxyCacheServer proxy(int maxCount, boolean useProxy) {
        // Shuts down before init so the returned proxy has this test's limits; the size limit is
        // 1L << 30 = 1,073,741,824 bytes, and with useProxy false getProxyUrl returns the remote
        // URL unchanged.
        VideoProxy.shutdown();
        VideoProxy.init(maxCount, 1L << 30, useProxy);
        return VideoProxy.getProxy(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the whole response body in 8 KB chunks; a non-null range is sent as the Range header.
     */
    static byte[] read(String url, String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static String video(String id) {
        return AppHost.server() + "/static/video/" + id + ".mp4";
    }

    @Test
    public void proxyServesTheRemoteVideoAndCachesIt() throws Exception {
        HttpProxyCacheServer proxy = proxy(20, true);
        String url = video("21") + "?t=1";
        final List<String> events = new ArrayList<>();
        proxy.registerCacheListener(new CacheListener() {
            @Override
            public void onContentLength(long length) {
                events.add("length " + length);
            }

            @Override
            public void onCacheAvailable(File cacheFile, String u, int percentsAvailable) {
                // Any percentage below 100 is recorded as "part"; a full cache records the cache
                // file's name.
                events.add(percentsAvailable == 100 ? cacheFile.getName() : "part");
            }
        }, url);
        String local = proxy.getProxyUrl(url);
        assertTrue(local, local.startsWith("http://127.0.0.1:"));
        byte[] direct = read(url, null);
        assertArrayEquals(direct, read(local, null));
        File cached = proxy.getCacheFile(url);
        AppHost.waitFor(() -> events.contains(cached.getName()));
        // The first event gives the content length, MEDIA_SIZE; the second is a partial
        // percentage.
        assertEquals("length " + StubServer.MEDIA_SIZE, events.get(0));
        assertTrue(events.get(1).equals("part"));
        // The name is 32 lowercase hex digits plus ".mp4", even though the URL carries the query
        // "?t=1".
        assertTrue(cached.getName(), cached.getName().matches("[0-9a-f]{32}\\.mp4"));
        assertArrayEquals(direct, Files.readAllBytes(cached.toPath()));
        assertEquals(Uri.fromFile(cached).toString(), proxy.getProxyUrl(url));
    }

    @Test
    public void rangesPassThroughAndOldFilesAreEvicted() throws Exception {
        HttpProxyCacheServer proxy = proxy(2, true);
        // A ranged read through the proxy returns bytes 1000 to MEDIA_SIZE of the video and leaves
        // it uncached.
        byte[] tail = read(proxy.getProxyUrl(video("31")), "bytes=1000-");
        assertArrayEquals(Arrays.copyOfRange(read(video("31"), null), 1000, StubServer.MEDIA_SIZE), tail);
        assertFalse(proxy.isCached(video("31")));
        // With a limit of two files, 32, 33 and 34 are cached one after another; each waits until
        // cached, with 20 ms between them, and afterwards only the first is gone.
        for (String id : new String[]{"32", "33", "34"}) {
            read(proxy.getProxyUrl(video(id)), null);
            AppHost.waitFor(() -> proxy.isCached(video(id)));
            Thread.sleep(20);
        }
        assertFalse(proxy.isCached(video("32")));
        assertTrue(proxy.isCached(video("33")) && proxy.isCached(video("34")));
        assertEquals(video("35"), proxy(2, false).getProxyUrl(video("35")));
    }
}
