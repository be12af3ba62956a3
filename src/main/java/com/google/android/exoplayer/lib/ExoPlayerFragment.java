/*
 * Embeds an ExoPlayer-based video player in a fragment, configured entirely from the argument
 * bundle built by newInstance and read back in onCreate. The player is created in initializePlayer
 * and torn down in releasePlayer at lifecycle points that depend on the API level; releasePlayer
 * saves position, play state and duration into fields that the next initializePlayer and
 * preparePlayer restore. Before preparing a remote source on a non-WiFi network, playback is held
 * behind a hint overlay, and a connectivity receiver pauses or resumes it as the network changes.
 * Errors set needRetrySource, which shows the retry UI and makes later initialization,
 * connectivity changes or button taps load the source again. Remote non-HLS sources can go through
 * a shared on-disk cache, and local files can be copied to the public Movies folder.
 */
package com.google.android.exoplayer.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.network.NetWorkHelper;
import com.jalrorix.wangxiao.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;

public class ExoPlayerFragment extends AbsPlayerFragment implements Player.EventListener {
    private static final String TAG = "ExoPlayerFragment";
    protected SimpleExoPlayer player;
    protected EventLogger eventLogger;
    private DataSource.Factory dataSourceFactory;
    protected PlayerView simpleExoPlayerView;
    protected DefaultBandwidthMeter bandwidthMeter;
    protected Handler mainHandler;
    private DefaultTrackSelector trackSelector;
    private View rootView;
    /**
     * Set on STATE_BUFFERING so that the next STATE_READY reports bufferUpdate(false) and hides
     * the buffer text only once per buffering period.
     */
    private boolean isBuffering;
    private boolean isHls;
    /**
     * Playback position in milliseconds to restore on the next prepare; zero means start at the
     * default position. Filled from the seconds argument in onCreate and from the player in
     * releasePlayer.
     */
    private long seekTime;
    /**
     * Duration kept from a released player, so a new controller can show it before the new player
     * knows its own duration.
     */
    private long defaultDuration;
    /**
     * True after a playback error or a replay from the end; it makes initializePlayer, the
     * continue button and the connectivity receiver prepare the source again, and preparePlayer
     * clears it.
     */
    private boolean needRetrySource;
    private boolean showLock;
    /**
     * Media size from the "size" argument, shown in the no-WiFi hint when positive.
     */
    private long totalLength;
    /**
     * Duration in seconds from the arguments; updateVideoInfo multiplies it by 1000 before
     * formatting.
     */
    private int duration;
    private View retryView;
    private TextView bufferTextView;
    private DataSource.Factory cacheDataSourceFactory;
    /**
     * Static so every instance in the process shares one cache directory, created lazily the first
     * time a cached source is built.
     */
    private static Cache cache;
    private DataSource.Factory httpDataSourceFactory;
    /**
     * True between a preparePlayer call and the next releasePlayer; the receiver and the continue
     * button use it to choose between resuming and preparing again.
     */
    private boolean isPlayerPrepared;

    /**
     * Gets samples from the bandwidth meter on mainHandler and only logs them.
     */
    private BandwidthMeter.EventListener eventListener = new BandwidthMeter.EventListener() {
        @Override
        public void onBandwidthSample(int i, long l, long l1) {
            // Speed is bytes * 1000 / (elapsedMs * 1024), which gives kilobytes per second; for
            // example 512000 bytes over 1000 ms gives 500.
            Logger.d("onBandwidthSample:"+"elapsedMs=" + i
                    + ", bytes=" + l
                    + ", speed=" + (float) l * 1000 / (i * 1024) + "kb/s");


        }
    };
    private View flNoWifiHint;
    private TextView tvVideoInfo;
    private boolean canSave;
    private Toolbar toolbar;

    /**
     * Watches connectivity changes for as long as the fragment exists, since it is registered in
     * onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The player exists only between initializePlayer and releasePlayer, so outside
                // that window network changes are ignored.
                if (player == null) {
                    return;
                }
                // On mobile data a remote source that is not fully buffered is stopped; a local
                // file, or a stream already at 100% buffered, plays on without the hint.
                if (NetworkUtil.isMobile(context) && !Util.isLocalFileUri(uri)) {
                    if (player != null && player.getBufferedPercentage() < 100) {
                        showNoWiFiHint(true);
                        if (isPlayerPrepared) {
                            // Pausing only a prepared player leaves an unprepared one waiting for
                            // the continue button, which prepares it.
                            setPlayWhenReady(false);
                        }
                    }
                } else {
                    // Read before the hint is hidden, so it records whether this fragment itself
                    // paused playback for the hint.
                    boolean wasHinted = flNoWifiHint.getVisibility() == View.VISIBLE;
                    showNoWiFiHint(false);
                    // Any other connectivity state hides the hint. A prepared player paused for the
                    // hint resumes; otherwise, or after an error, the source is loaded again.
                    if (isPlayerPrepared && !needRetrySource) {
                        if (wasHinted) {
                            setPlayWhenReady(true);
                        }
                    } else {
                        preparePlayer();
                    }

                }
            }
        }
    };
    private TextView tvRetryBtn;

    /**
     * Showing the hint also refreshes the size and duration text, so the values read from the
     * arguments are displayed each time.
     */
    private void showNoWiFiHint(boolean show) {
        if (show) {
            flNoWifiHint.setVisibility(View.VISIBLE);
            updateVideoInfo();
        } else {
            flNoWifiHint.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the hint text from the two known values and joins them with a separator only when
     * both are positive; when neither is known the text view is hidden but keeps its space.
     */
    private void updateVideoInfo() {
        StringBuilder sb = new StringBuilder();
        if (totalLength > 0) {
            sb.append("视频流量 约");
            sb.append(Utils.formatLengthString(totalLength));
        }
        if (duration > 0) {
            if (totalLength > 0) {
                sb.append(" | ");
            }
            sb.append("视频时长 ");
            sb.append(Utils.stringForTime(duration * 1000));
        }
        if (sb.length() > 0) {
            tvVideoInfo.setText(sb.toString());
            tvVideoInfo.setVisibility(View.VISIBLE);
        } else {
            tvVideoInfo.setVisibility(View.INVISIBLE);
        }
    }

    public ExoPlayerFragment() {
    }

    /**
     * Packs every setting into the argument bundle so a recreated fragment can read them again in
     * onCreate. seekTime and duration are in seconds; uri must not be null, since its string form
     * is stored. An empty thumbnail is left out, so onCreate reads it back as null.
     */
    public static ExoPlayerFragment newInstance(boolean autoPlay, boolean isHls, int seekTime, int duration, long size, String title, Uri uri, String thumbnail, boolean canSave, boolean showLock) {
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHls", isHls);
        bundle.putBoolean("autoPlay", autoPlay);
        bundle.putInt("seekTime", seekTime);
        bundle.putInt("duration", duration);
        bundle.putLong("size", size);
        bundle.putString("title", title);
        bundle.putString("uri", uri.toString());
        bundle.putBoolean("canSave", canSave);
        bundle.putBoolean("showLock", showLock);
        if (!TextUtils.isEmpty(thumbnail)) {
            bundle.putString("thumbnail", thumbnail);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public long getTime() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * 把播放/暂停设置给播放器
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * 播放器是否正在播放
     */
    @Override
    public boolean isPlaying() {
        // Counts as playing only when the player is ready and set to play; buffering or a paused
        // ready state returns false.
        return this.player != null && this.player.getPlaybackState() == Player.STATE_READY && this.player.getPlayWhenReady();
    }

    /**
     * 播放器是否播放结束
     */
    @Override
    public boolean isEnded() {
        return this.player != null && this.player.getPlaybackState() == Player.STATE_ENDED;
    }

    @Override
    public boolean getVideoLocked() {
        return simpleExoPlayerView != null && simpleExoPlayerView.isLocked();
    }

    /**
     * view:横竖屏切换
     */
    @Override
    public void changeScreenState(boolean isFullScreen) {
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.toggleFullScreen(isFullScreen);
        }
        if (toolbar != null) {
            toolbar.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setFullScreenViewVisibility(int visibily) {
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.getController().setFullScreenViewVisibility(visibily);
        }
    }

    @Override
    public Bitmap getScreenShot() {
        return simpleExoPlayerView.captureVideoShot();
    }

    public PlayerView getSimpleExoPlayerView() {
        return this.simpleExoPlayerView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        this.isHls = bundle.getBoolean("isHls");
        this.autoPlay = bundle.getBoolean("autoPlay");
        this.title = bundle.getString("title");
        this.uri = Uri.parse(bundle.getString("uri"));
        this.thumbnail = bundle.getString("thumbnail");
        // Converts the seconds argument to milliseconds for player.seekTo; for example 90 becomes
        // 90000.
        this.seekTime = bundle.getInt("seekTime", 0) * 1000;
        this.duration = bundle.getInt("duration", 0);
        this.totalLength = bundle.getLong("size", 0);
        this.canSave = bundle.getBoolean("canSave");
        this.showLock = bundle.getBoolean("showLock");
        this.mainHandler = new Handler();

        // The meter is created once per fragment and shared by every player and HTTP data source
        // factory built later, so bandwidth estimates carry over after a release.
        bandwidthMeter = new DefaultBandwidthMeter(mainHandler, eventListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the context, so it must be unregistered on the same context in onDestroy.
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exoplayer, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view.findViewById(R.id.controls_root);
        toolbar = view.findViewById(R.id.toolbar);
        retryView = view.findViewById(R.id.retry_layout);
        bufferTextView = view.findViewById(R.id.buffer_text);

        flNoWifiHint = view.findViewById(R.id.fl_noWiFi_hint);
        tvVideoInfo = view.findViewById(R.id.tv_video_info);
        TextView tvKefu = view.findViewById(R.id.connect_kefu);
        tvRetryBtn = view.findViewById(R.id.retry_button);
        // Continue on the no-WiFi hint accepts mobile data: it hides the hint and sets the player
        // to play, and prepares only when nothing is prepared yet or an error asked for a retry.
        view.findViewById(R.id.tv_continue_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoWiFiHint(false);
                setPlayWhenReady(true);
                // Preparing here also hides the retry button, because preparePlayer clears
                // needRetrySource.
                if (!isPlayerPrepared || needRetrySource) {
                    preparePlayer();
                    tvRetryBtn.setVisibility(View.GONE);
                }
            }
        });
        view.findViewById(R.id.tv_exit_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tvKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerListener != null) {
                    playerListener.onConnectKefu();
                }
            }
        });
        // The retry button prepares the source directly, without the no-WiFi check that
        // tryPreparePlayer makes.
        tvRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerListener != null) {
                    playerListener.onRetry();
                }
                preparePlayer();
            }
        });

        //save
        TextView saveView = view.findViewById(R.id.save);
        // The save action is offered only when the arguments allow it; save copies the file at the
        // uri's path, so it is meant for local files.
        if (canSave) {
            saveView.setVisibility(View.VISIBLE);
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
        } else {
            saveView.setVisibility(View.GONE);
        }

        simpleExoPlayerView = view.findViewById(R.id.player_view);
        // Keeps the separate controls container in step with the controller's own show and hide,
        // so both appear and disappear together.
        simpleExoPlayerView.setVisibilityListener(new PlayerView.VisibilityListener() {
            @Override
            public void onVisibilityChange(boolean visibility) {
                rootView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        });
        simpleExoPlayerView.showLockLayout(showLock);
        simpleExoPlayerView.getController().setFullScreenClickListener(fullScreenListener);
        simpleExoPlayerView.getController().setPlayPauseClickListener(new PlayControlView.PlayPauseClickListener() {
            @Override
            public void playPauseClicked() {
                // After the end, replay is a fresh prepare from position zero: clearing seekTime
                // makes preparePlayer reset the position, and needRetrySource makes the continue
                // button prepare again if the no-WiFi hint appears.
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    seekTime = 0;
                    player.setPlayWhenReady(true);
                    needRetrySource = true;
                    //从头开始
                    tryPreparePlayer();
                } else if (player.getPlaybackState() != Player.STATE_IDLE) {
                    // Toggling is skipped while idle, for example after an error, because there is
                    // no prepared source to play.
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
                if (playerListener != null) {
                    playerListener.playPauseClicked(player.getPlayWhenReady());
                }
            }
        });
        simpleExoPlayerView.requestFocus();

        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(navigationListener);
        toolbar.setVisibility(View.GONE);

        // Without a thumbnail the shutter view keeps its default visibility.
        if (!TextUtils.isEmpty(thumbnail)) {
            simpleExoPlayerView.getShutterView().setVisibility(View.VISIBLE);
            GlideUtil.loadImage(getActivity(), thumbnail, simpleExoPlayerView.getShutterView());
        }
    }

    public ImageView getShutterView() {
        return simpleExoPlayerView.getShutterView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API levels above M the player lives from onStart to onStop; on M and below it lives
        // from onResume to onPause.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check also creates the player on newer APIs if it was released after onStart
        // ran.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver is never unregistered earlier, so
        // it can still fire after the player is released and returns at its null check.
        getContext().unregisterReceiver(receiver);
    }

    protected MediaSource buildMediaSource() {
        // Rebuilt on every prepare; the last argument allows redirects between HTTP and HTTPS, and
        // the shared bandwidth meter feeds adaptive track selection.
        httpDataSourceFactory = new DefaultHttpDataSourceFactory(NetWorkHelper.getInstance().getUa(), bandwidthMeter, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        // The default factory reads local, asset and content URIs itself and hands network URIs to
        // the HTTP factory.
        dataSourceFactory = new DefaultDataSourceFactory(getActivity(), null, httpDataSourceFactory);
        // HLS sources never use the disk cache, whatever the uri's query says.
        if (isHls) {
            return new HlsMediaSource(uri, dataSourceFactory, mainHandler, eventLogger);
        }
        // Caching is opted into per uri through a query parameter whose value must be exactly
        // "true".
        String s = uri.getQueryParameter("cache");
        if (s != null && s.equals("true")) {
            if (cache == null) {
                // A cache size of 200 MiB is used.
                long mSize = 200 * 1024 * 1024;
                LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(mSize);
                cache = new SimpleCache(new File(getActivity().getExternalCacheDir(), "media_cache"), evictor);
            }
            // FLAG_BLOCK_ON_CACHE makes reads wait while another reader holds the same cache span
            // instead of bypassing the cache; the last argument caps the size of a single cached
            // file.
            cacheDataSourceFactory = new CacheDataSourceFactory(cache, dataSourceFactory, CacheDataSource.FLAG_BLOCK_ON_CACHE, 512 * 1024 * 1024L);
            return new ExtractorMediaSource(uri, cacheDataSourceFactory, new DefaultExtractorsFactory(), mainHandler, eventLogger);
        }
        return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), mainHandler, eventLogger);


    }


    /**
     * Safe to call repeatedly: an existing player is kept, and the source is prepared only for a
     * new player or when a retry is pending.
     */
    private void initializePlayer() {
        boolean isNewInstance = player == null;
        if (isNewInstance) {
            RenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity(), null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            this.trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            this.eventLogger = new EventLogger(this.trackSelector);
            this.player = ExoPlayerFactory.newSimpleInstance(renderersFactory, this.trackSelector);
            this.player.addListener(this);
            this.player.addListener(this.eventLogger);
            this.player.setAudioDebugListener(this.eventLogger);
            this.player.setVideoDebugListener(this.eventLogger);
            this.player.addMetadataOutput(this.eventLogger);
            this.simpleExoPlayerView.setPlayer(this.player);
            // A locked view keeps its controller hidden when the player is attached.
            if (!getVideoLocked()) {
                this.simpleExoPlayerView.getController().show();
            }
            // A new or released player reports an unknown duration as a non-positive value, so
            // only a positive saved value is passed on.
            if (this.defaultDuration > 0) {
                this.simpleExoPlayerView.getController().setDefaultDuration(this.defaultDuration);
            }
            // Restores the play state saved by releasePlayer, or uses the autoPlay argument on
            // first start.
            this.player.setPlayWhenReady(this.autoPlay);
        }
        if (isNewInstance || this.needRetrySource) {
            tryPreparePlayer();
        }
    }

    /**
     * Uses the hint only for a remote source on a connected non-WiFi network. With WiFi, a local
     * file or no network at all, it prepares at once, so a failure with no connection reaches
     * onPlayerError and the retry UI.
     */
    private void tryPreparePlayer() {
        String networkType = Utils.getNetworkType(getActivity());
        if (!"WIFI".equals(networkType) && !Util.isLocalFileUri(uri) && NetworkUtil.isNetworkAvailable(getActivity())) {
            showNoWiFiHint(true);
        } else {
            preparePlayer();
        }
    }

    private void preparePlayer() {
        if (player == null) {
            return;
        }
        // With a saved position the seek is issued first and prepare is told not to reset the
        // position; otherwise prepare starts from the default position.
        boolean needResetPosition = seekTime != 0;
        if (needResetPosition) {
            player.seekTo(seekTime);
        }
        // A new media source is built for every prepare, so a retry reopens the uri from scratch.
        player.prepare(buildMediaSource(), !needResetPosition, false);
        this.needRetrySource = false;
        this.isPlayerPrepared = true;
        updateButtonVisibilities();
    }

    /**
     * 释放一下信息记录
     */
    private void releasePlayer() {
        // Saves play state, position and duration before releasing, so that initializePlayer and
        // preparePlayer can resume at the same point with the same state.
        if (this.player != null) {
            this.autoPlay = this.player.getPlayWhenReady();
            this.seekTime = this.player.getCurrentPosition();
            this.defaultDuration = this.player.getDuration();
            this.isPlayerPrepared = false;
            this.player.release();
            this.player = null;
            this.trackSelector = null;
            this.eventLogger = null;
        }
    }

    @Override
    public void onLoadingChanged(boolean b) {
        Logger.d("onLoadingChanged: " + b);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onRepeatModeChanged(int i) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object o) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.d("onPlayerStateChanged: playbackState=" + playbackState + ", playWhenReady=" + playWhenReady);
        // Ending shows the controls and hides the buffer text; the controls are not hidden again
        // here.
        if (playbackState == Player.STATE_ENDED) {
            showControls();
            if (playerListener != null) {
                playerListener.playCompleted();
            }
            bufferTextView.setVisibility(View.GONE);
        } else if (playbackState == Player.STATE_BUFFERING) {
            isBuffering = true;
            if (playerListener != null) {
                playerListener.bufferUpdate(true);
            }
            bufferTextView.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_READY) {
            if (playerListener != null) {
                // Called on every move into STATE_READY, including after each seek or rebuffer,
                // not only the first time.
                playerListener.ready(this.player.getDuration());
            }
            // bufferUpdate(false) is only reported when a matching bufferUpdate(true) was reported
            // first.
            if (isBuffering) {
                if (playerListener != null) {
                    playerListener.bufferUpdate(false);
                }
                bufferTextView.setVisibility(View.GONE);
            }
            isBuffering = false;
        }
        updateButtonVisibilities();
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // A failed source needs a full prepare, so the flag makes the next lifecycle, connectivity
        // or button path reload it rather than just resume.
        success = false;
        needRetrySource = true;
        tvRetryBtn.setVisibility(View.VISIBLE);
        updateButtonVisibilities();
        showControls();
        if (playerListener != null) {
            playerListener.playError(e);
        }
        bufferTextView.setVisibility(View.GONE);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
        updateButtonVisibilities();
    }

    private void updateButtonVisibilities() {
        // The retry layout follows needRetrySource alone, so it appears after an error or a replay
        // from the end and disappears after the next preparePlayer.
        retryView.setVisibility(needRetrySource ? View.VISIBLE : View.GONE);
    }

    private void showControls() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void save() {
        // The copy runs on an IO thread and the result toast on the main thread; both a false
        // result and a thrown exception end in the failure toast.
        Observable.fromCallable(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                // Treats the uri's path as a local file; the copy is named after the source file
                // with ".mp4" appended.
                File in = new File(uri.getPath());
                String outFileName = in.getName() + ".mp4";
                File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                // Copies only when the Movies directory exists or can be created; otherwise the
                // result is false with no exception.
                if (outDir.exists() || outDir.mkdirs()) {
                    FileUtil.copyFile(in, outDir, outFileName);
                    // Tells the media scanner about the new file so that gallery apps can list it.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outDir.getAbsolutePath() + File.separator + outFileName)));
                    return true;
                }
                return false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                com.jalrorix.util.Utils.toast(getActivity(), aBoolean ? "保存成功" : "保存失败");
            }

            @Override
            public void onError(Throwable e) {
                com.jalrorix.util.Utils.toast(getActivity(), "保存失败");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void setProgressData(boolean[] simpleData) {
        // Forwards the flags to the controller's progress display.
        simpleExoPlayerView.getController().setProgressData(simpleData);
    }
}
