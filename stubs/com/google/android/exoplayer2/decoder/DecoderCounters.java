// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.decoder;

/** Counts of a renderer's decoder. No decoder runs here, so none is ever reported. */
public final class DecoderCounters {
    private DecoderCounters() {
    }
}
