// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/**
 * Touches no files, unlike ExoPlayer's.
 */
public final class SimpleCache implements Cache {
    private final File cacheDir;
    private final LeastRecentlyUsedCacheEvictor evictor;

    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
    }
}
