// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.trackselection;

/**
 * Has no get, unlike ExoPlayer's.
 */
public final class TrackSelectionArray {
    public final int length;
    private final TrackSelection[] trackSelections;

    public TrackSelectionArray(TrackSelection... trackSelections) {
        this.trackSelections = trackSelections;
        this.length = trackSelections.length;
    }
}
