// Stand-in for Bugly's upgrade download task: the apk's URL, local file, progress and status.
package com.tencent.bugly.beta.download;

import java.io.File;

public class DownloadTask {
    public static final int INIT = 0;
    public static final int COMPLETE = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int FAILED = 4;
    public static final int DELETED = 5;

    public final String url;
    public final File file;
    /**
     * Nothing in this stub changes status or the lengths, unlike Bugly, where the download updates
     * them.
     */
    public volatile int status = INIT;
    public volatile long savedLength;
    public volatile long totalLength;

    public DownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public int getStatus() {
        return status;
    }

    public long getSavedLength() {
        return savedLength;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
