package com.google.android.exoplayer.lib;

/**
 * Told which share of a video has been watched: 1, 2 or 3 for each completeness band reached.
 */
public interface PlayProgressListener {
    void playProgress(int num);
}
