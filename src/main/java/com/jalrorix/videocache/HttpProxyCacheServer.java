/*
 * Runs a loopback HTTP proxy for a media player. Each accepted connection gets its own daemon
 * thread, which reads one request and answers from the finished cache file or else streams from
 * the remote server. Only a whole-file 200 response is also written to disk, by at most one
 * request per url at a time. Progress is posted to CacheListeners on the main thread, and file
 * modification times serve as the recency that eviction uses.
 */
package com.jalrorix.videocache;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalrorix.videocache.file.Md5FileNameGenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A local HTTP server on 127.0.0.1 that hands a remote url to the player while writing it to a
 * cache file. A url requested from its start is written to "<name>.download" and renamed to the
 * cache file when complete; ranged requests are passed through without caching. Cached urls are
 * given out as file uris. Beyond maxCount files or maxSize bytes, the least recently used files
 * are deleted.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";

    private final File cacheDir;
    private final int maxCount;
    private final long maxSize;
    private final boolean useProxy;
    private final Md5FileNameGenerator nameGenerator = new Md5FileNameGenerator();
    /**
     * Listener sets per url, guarded by this object's lock. Each set is copy-on-write, so the main
     * thread can iterate one while another thread adds or removes.
     */
    private final Map<String, Set<CacheListener>> listeners = new HashMap<>();
    /**
     * Urls currently being written to a .download file, guarded by its own lock. A second request
     * for the same url therefore streams without touching the file.
     */
    private final Set<String> caching = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServerSocket serverSocket;
    /**
     * Set by shutdown and polled by the accept loop and every copy loop, which stop at their next
     * chunk.
     */
    private volatile boolean stopped;

    HttpProxyCacheServer(File cacheDir, int maxCount, long maxSize, boolean useProxy) {
        this.cacheDir = cacheDir;
        this.maxCount = maxCount;
        this.maxSize = maxSize;
        this.useProxy = useProxy;
        cacheDir.mkdirs();
        try {
            // Port 0 lets the system pick a free port, with a backlog of 8, bound to loopback
            // only. If this fails, serverSocket stays null and getProxyUrl hands back the plain
            // url.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            startThread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "proxy server not started", e);
        }
    }

    public String getProxyUrl(String url) {
        File cacheFile = getCacheFile(url);
        if (cacheFile.exists()) {
            // Touching the file marks it as recently used, which evict relies on.
            cacheFile.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cacheFile).toString();
        }
        if (!useProxy || serverSocket == null || stopped) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    public File getCacheFile(String url) {
        return new File(cacheDir, nameGenerator.generate(url));
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public synchronized void registerCacheListener(CacheListener listener, String url) {
        Set<CacheListener> set = listeners.get(url);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            listeners.put(url, set);
        }
        set.add(listener);
    }

    public synchronized void unregisterCacheListener(CacheListener listener) {
        for (Set<CacheListener> set : listeners.values()) {
            set.remove(listener);
        }
    }

    public synchronized void shutdown() {
        // Setting stopped before closing the socket lets acceptLoop treat the resulting exception
        // as a normal exit and not log it.
        stopped = true;
        listeners.clear();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private static void startThread(Runnable runnable) {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                final Socket socket = serverSocket.accept();
                startThread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                if (!stopped) {
                    Log.e(TAG, "accept failed", e);
                }
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            // The request line, e.g. "GET /<encoded url> HTTP/1.1", is split on spaces, so the
            // path is request[1].
            String[] request = readLine(in).split(" ");
            long offset = -1;
            // Headers are read up to the blank line and only Range is used. For example,
            // "bytes=500-" gives offset 500, while "bytes=-500" has an empty start and gives 0.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String start = lower.substring(lower.indexOf("bytes=") + 6).split("-")[0].trim();
                    offset = start.isEmpty() ? 0 : Long.parseLong(start);
                }
            }
            if (request.length < 2 || request[1].length() < 2) {
                throw new IOException("bad request");
            }
            String url = URLDecoder.decode(request[1].substring(1), "UTF-8");
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            File cacheFile = getCacheFile(url);
            // The finished cache file wins over the network; while a .download is still being
            // written, the url is fetched again.
            if (cacheFile.exists()) {
                serveFile(cacheFile, offset, out);
            } else {
                serveRemote(url, offset, out);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "request failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** offset is -1 when the client asked for no range. */
    private void serveFile(File file, long offset, OutputStream out) throws IOException {
        file.setLastModified(System.currentTimeMillis());
        long length = file.length();
        // The start is clamped to the file. Length 1000 and offset 400 give start 400 and a 206
        // with Content-Length 600 and range 400-999/1000; offset -1 gives start 0 and a plain 200.
        long start = Math.min(Math.max(offset, 0), length);
        writeHeaders(out, offset >= 0, start, length - start, length);
        InputStream in = new FileInputStream(file);
        try {
            long skipped = 0;
            while (skipped < start) {
                // skip may move fewer bytes than asked, so it repeats until start is reached.
                skipped += in.skip(start - skipped);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1 && !stopped; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    private void serveRemote(String url, long offset, OutputStream out) throws IOException {
        // No range and bytes=0- both fetch from the start; only the latter answers the player with
        // 206.
        long start = Math.max(offset, 0);
        HttpURLConnection connection = open(url, start);
        int code = connection.getResponseCode();
        // HttpURLConnection does not follow redirects between http and https by itself.
        for (int redirects = 0; code >= 300 && code < 400 && redirects < 5; redirects++) {
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (location == null) {
                break;
            }
            // A relative Location is resolved against the current url. After five hops, a
            // remaining 3xx is reported as an error below.
            connection = open(new URL(connection.getURL(), location).toString(), start);
            code = connection.getResponseCode();
        }
        if (code >= 300) {
            // An error or unresolved redirect is passed on as its status code with an empty body.
            out.write(("HTTP/1.1 " + code + " Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            connection.disconnect();
            return;
        }
        long length = parseLong(connection.getHeaderField("Content-Length"));
        long total = length;
        if (code == 206) {
            String range = connection.getHeaderField("Content-Range");
            // For a 206, the full size is the part after '/', e.g. "bytes 400-999/1000" gives
            // 1000; a missing header or "*" gives -1.
            total = range == null ? -1 : parseLong(range.substring(range.lastIndexOf('/') + 1));
        } else if (length >= 0) {
            // A full response to a ranged fetch means the server ignored Range. The player is sent
            // the body minus the first start bytes, which are skipped below; 1000 bytes from start
            // 400 leaves 600.
            length -= start;
        }
        // The status sent to the player follows whether it asked for a range, not the remote code.
        writeHeaders(out, offset >= 0, start, length, total);
        // startCaching runs only after the first two checks pass. A url is therefore claimed only
        // by a request that will cache it and so release it in the finally block.
        boolean cache = start == 0 && code == 200 && startCaching(url);
        File cacheFile = getCacheFile(url);
        // The download is written to e.g. <md5>.mp4.download and renamed only after the stream
        // ends without shutdown and its byte count matches any known total.
        File tempFile = new File(cacheDir, cacheFile.getName() + ".download");
        InputStream in = null;
        OutputStream file = null;
        long done = 0;
        boolean complete = false;
        try {
            in = connection.getInputStream();
            file = cache ? new FileOutputStream(tempFile) : null;
            if (cache && total > 0) {
                notifyContentLength(url, total);
            }
            long skipped = 0;
            // Only a 200 needs skipping; a 206 body already begins at start.
            while (code == 200 && skipped < start) {
                skipped += in.skip(start - skipped);
            }
            byte[] buffer = new byte[8192];
            int percent = -1;
            boolean clientGone = false;
            for (int n; (n = in.read(buffer)) != -1 && !stopped; ) {
                if (!clientGone) {
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        // The download goes on into the cache after the player hangs up.
                        if (!cache) {
                            return;
                        }
                        clientGone = true;
                    }
                }
                if (cache) {
                    file.write(buffer, 0, n);
                    done += n;
                    // Progress is posted only when the whole percent changes and before the last
                    // byte, e.g. 8192 of 200000 bytes gives 4. 100 is sent only after the rename.
                    if (total > 0 && done * 100 / total != percent && done < total) {
                        percent = (int) (done * 100 / total);
                        notifyCacheAvailable(url, tempFile, percent);
                    }
                }
            }
            // A shutdown mid-copy leaves complete false, so the temp file is deleted.
            complete = !stopped;
        } finally {
            if (in != null) {
                in.close();
            }
            connection.disconnect();
            if (cache) {
                if (file != null) {
                    file.close();
                }
                // When the total is unknown, any finished stream counts; otherwise the byte count
                // must match, so a truncated download is discarded.
                if (complete && (total < 0 || done == total) && tempFile.renameTo(cacheFile)) {
                    evict();
                    notifyCacheAvailable(url, cacheFile, 100);
                } else {
                    tempFile.delete();
                }
                synchronized (caching) {
                    caching.remove(url);
                }
            }
        }
    }

    private static HttpURLConnection open(String url, long start) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (start > 0) {
            connection.setRequestProperty("Range", "bytes=" + start + "-");
        }
        return connection;
    }

    private boolean startCaching(String url) {
        synchronized (caching) {
            return caching.add(url);
        }
    }

    private static void writeHeaders(OutputStream out, boolean ranged, long start, long length, long total) throws IOException {
        StringBuilder headers = new StringBuilder(ranged ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        headers.append("Accept-Ranges: bytes\r\nConnection: close\r\n");
        if (length >= 0) {
            headers.append("Content-Length: ").append(length).append("\r\n");
        }
        if (ranged && total >= 0) {
            headers.append("Content-Range: bytes ").append(start).append('-').append(total - 1).append('/').append(total).append("\r\n");
        }
        out.write(headers.append("\r\n").toString().getBytes("UTF-8"));
    }

    private static long parseLong(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** Keeps the newest file, and deletes older ones past maxCount files or maxSize bytes. */
    private void evict() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        int count = 0;
        long size = 0;
        for (File file : files) {
            // Files still downloading are neither counted nor deleted.
            if (file.getName().endsWith(".download")) {
                continue;
            }
            count++;
            size += file.length();
            // count > 1 keeps the newest file even when it alone exceeds maxSize. Since size only
            // grows, once it passes maxSize every older file is deleted; with maxCount 20, the
            // 21st newest and beyond also go.
            if (count > 1 && (count > maxCount || size > maxSize)) {
                Log.d(TAG, "evict " + file);
                file.delete();
            }
        }
    }

    private void notifyContentLength(final String url, final long length) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // listenersOf runs on the main thread when the post executes, so listeners
                // registered after the post still hear it.
                for (CacheListener listener : listenersOf(url)) {
                    listener.onContentLength(length);
                }
            }
        });
    }

    private void notifyCacheAvailable(final String url, final File file, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener listener : listenersOf(url)) {
                    listener.onCacheAvailable(file, url, percent);
                }
            }
        });
    }

    private synchronized Set<CacheListener> listenersOf(String url) {
        Set<CacheListener> set = listeners.get(url);
        // An unknown url gives an empty set. A known url gives the live set, which can be iterated
        // outside the lock because it is copy-on-write.
        return set == null ? new HashSet<CacheListener>() : set;
    }
}
