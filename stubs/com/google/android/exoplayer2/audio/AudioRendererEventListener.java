// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.audio;

/** Nothing is rendered here, so no audio renderer events are sent. */
public interface AudioRendererEventListener {
}
