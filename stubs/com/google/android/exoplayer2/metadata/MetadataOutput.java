// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.metadata;

/** Nothing is decoded here, so no metadata is output. */
public interface MetadataOutput {
}
