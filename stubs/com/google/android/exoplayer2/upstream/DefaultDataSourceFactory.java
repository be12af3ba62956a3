// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Only keeps its arguments; ExoPlayer's creates data sources for files, assets and the network.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final TransferListener listener;
    private final DataSource.Factory baseDataSourceFactory;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseDataSourceFactory) {
        this.context = context;
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
        this.userAgent = null;
    }

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.context = context;
        this.listener = listener;
        this.baseDataSourceFactory = null;
        this.userAgent = userAgent;
    }
}
