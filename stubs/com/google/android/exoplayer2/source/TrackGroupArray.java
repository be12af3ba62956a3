// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.source;

/** No tracks are extracted here, so every array is empty. */
public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length = 0;

    private TrackGroupArray() {
    }
}
