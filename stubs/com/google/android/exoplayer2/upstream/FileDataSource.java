// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class FileDataSource implements DataSource {
    /**
     * Cannot be built, unlike ExoPlayer's.
     */
    private FileDataSource() {
    }

    public static class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }
}
