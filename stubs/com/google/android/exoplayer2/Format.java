// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2;

/** The format of a media track. Nothing is decoded here, so none is ever reported. */
public final class Format {
    private Format() {
    }
}
