// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /** The media this source stands for; the stand-in player reads nothing else. */
    Uri getUri();
}
