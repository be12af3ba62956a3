// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

/** Nothing is transferred here, so no bandwidth sample is ever reported. */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private final Handler eventHandler;
    private final EventListener eventListener;

    public DefaultBandwidthMeter() {
        this(null, null);
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }
}
