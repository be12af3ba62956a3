// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2;

/** One window of the given length (ms). */
public final class Timeline {
    private final long durationMs;

    Timeline(long durationMs) {
        this.durationMs = durationMs;
    }

    @Override
    public String toString() {
        return "Timeline[" + durationMs + "ms]";
    }
}
