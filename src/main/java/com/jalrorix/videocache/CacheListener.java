package com.jalrorix.videocache;

import java.io.File;

/**
 * Progress of a url that HttpProxyCacheServer is caching, delivered on the main thread.
 */
public interface CacheListener {
    void onContentLength(long length);

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
