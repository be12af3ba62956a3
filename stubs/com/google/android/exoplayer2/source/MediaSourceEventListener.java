// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.source;

/** Nothing is loaded here, so no load events are sent. */
public interface MediaSourceEventListener {
}
