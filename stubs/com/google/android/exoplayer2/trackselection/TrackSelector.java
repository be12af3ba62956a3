// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
