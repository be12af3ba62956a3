// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.trackselection;

/**
 * Selects nothing, unlike ExoPlayer's.
 */
public class DefaultTrackSelector extends TrackSelector {
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }
}
