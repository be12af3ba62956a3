// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.video;

/** Nothing is rendered here, so no video renderer events are sent. */
public interface VideoRendererEventListener {
}
