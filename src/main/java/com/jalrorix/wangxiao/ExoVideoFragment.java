/*
 * Plays one lecture video with ExoPlayer on a TextureView and keeps it in step with the class
 * schedule. The target position is the time passed in the current stage plus video_start_at.
 * Playback is started only during the two stages that isVideoStage checks, and only while the
 * fragment is in the foreground. Stage ticks, surface callbacks, lifecycle calls and READY
 * transitions mostly end in resumeVideoPlay, which starts playback, re-prepares the source or
 * pauses. Unless the system-player flag is set, the source is read through a caching proxy whose
 * progress feeds downloadPercent and a one-time cached report. Delayed handler messages drive the
 * loading overlay, error panel and repair hints, and vertical drags adjust volume or window
 * brightness.
 */
package com.jalrorix.wangxiao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer.lib.EventLogger;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.gson.Gson;
import com.jalrorix.tools.EventUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Spanny;
import com.jalrorix.util.network.NetWorkHelper;
import com.jalrorix.videocache.CacheListener;
import com.jalrorix.videocache.HttpProxyCacheServer;
import com.jalrorix.videocache.VideoProxy;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Video;
import com.jalrorix.wangxiao.event.ChangeLineEvent;
import com.jalrorix.wangxiao.event.ChangePlayerEvent;
import com.jalrorix.wangxiao.event.PlayStateEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.event.SyncEvent;
import com.jalrorix.wangxiao.event.WsErrorEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.view.CenterImageSpan;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExoVideoFragment extends VideoFragment implements
        TextureView.SurfaceTextureListener,
        Player.EventListener {
    private static final String TAG = "ExoVideoFragment";
    /**
     * Message codes dispatched to handleMessage below; sending the same code again after
     * removeMessages keeps at most one of each queued.
     */
    private static final int MSG_BUFFER_PERCENT = 100;
    private static final int MSG_FIRST_FRAME = 101;
    private static final int MSG_SHOW_FIX = 102;
    private static final int MSG_SHOW_LOADING = 103;

    private View rootView;
    private TextureView textureView;
    private Surface surface;
    private View firstFrameView;
    private TextView countTime;
    private View errorLayout;
    private View loadingProgress;
    private TextView autoFixText;
    private TextView autoFixText2;
    private TextView errorText;
    private TextView loadingLayout;
    private View volumeLayout;

    private SimpleExoPlayer exoPlayer;

    private boolean isLoading;
    /**
     * Last state cached from onPlayerStateChanged, or forced to IDLE in onPlayerError; isPaused,
     * isPlaying and resumeVideoPlay read this copy instead of querying the player.
     */
    private int playbackState = Player.STATE_IDLE;
    /**
     * Player errors since the error panel was last shown: the first three lead to a silent retry,
     * and the fourth shows the panel and resets this to 0.
     */
    private int errorCount;
    /**
     * Set in onPause and cleared in onResume; while true, resumeVideoPlay and fixPlayerDelay only
     * pause.
     */
    private boolean isBackground = false;
    /**
     * Position in ms in the video that matches the start of the current stage; elapsed stage time
     * is added to it to get the target position.
     */
    private int video_start_at;
    /**
     * Wall-clock time of the last drift check in onStageTimeTick; 0 makes the next tick check at
     * once.
     */
    private long syncTime;
    private String url;
    private File cachedFile;
    /**
     * Guards the cached report so it is sent at most once per fragment instance.
     */
    private boolean reported;
    private int downloadPercent;
    private HttpProxyCacheServer proxy;
    /**
     * Times the error panel has been shown; once above 2, the retry button requests a player
     * change instead of retrying.
     */
    private int showErrorCount;

    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;
    /**
     * True while a corrective seek from fixPlayerDelay is pending, so the next READY transition
     * re-measures drift instead of simply resuming.
     */
    private boolean fixingDelay = false;
    /**
     * Corrective seeks in a row that have not yet landed inside the sync window; reset to 0 once
     * the delay is acceptable.
     */
    private int seekCount = 0;
    private long lastSeektime = 0;
    private long lastExoPisition = 0;
    /**
     * Serves both as the lower edge of the wait-instead-of-seek window (-1500 ms) and as the cap
     * on the measured seek cost.
     */
    private int LONGEST_SEEK_OFFSET = 1500;
    /**
     * Largest observed time from a corrective seek to READY, capped at LONGEST_SEEK_OFFSET; it is
     * added to seek targets so playback lands where the schedule will be once the seek completes.
     */
    private long longestSeekSpendTimeMs;
    private ViewConfiguration viewConfiguration;
    private boolean useSysPlayer;
    private String loadingText;

    /**
     * Logs throughput in KB/s: for example 512000 bytes over elapsedMs 1000 gives
     * 512000*1000/(1000*1024) = 500.
     */
    private BandwidthMeter.EventListener eventListener = new BandwidthMeter.EventListener() {
        @Override
        public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
            Logger.d("onBandwidthSample:elapsedMs=" + elapsedMs + ", bytes=" + bytes + ", speed=" + bytes * 1000f / (elapsedMs * 1024) + "kb/s");
        }
    };
    /**
     * Start time of the current loading overlay and whether the data was already available locally
     * at that moment; both go into reportVideoLoading when the overlay hides.
     */
    private long bufferStart;
    private boolean isBuffered;
    /**
     * Whether the loading overlay is currently shown; showLoading(int) uses it to skip repeated
     * requests and to know when an interval ends.
     */
    private boolean isBufferingShow;
    private AudioManager am;
    /**
     * -1 means no brightness read yet, so the first brightness drag starts from the system
     * setting.
     */
    private int mBrightness = -1;

    /**
     * Packs the arguments into a Bundle so onCreate can read them back after the fragment is
     * recreated.
     */
    public static ExoVideoFragment newInstance(String url, int video_start_at, boolean useSysPlayer) {

        ExoVideoFragment fragment = new ExoVideoFragment();
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putInt("video_start_at", video_start_at);
        b.putBoolean("use_sys_player", useSysPlayer);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getDownloadPercent() {
        return downloadPercent;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * True only during the two schedule stages named here; every play path checks this before
     * starting the video.
     */
    private boolean isVideoStage() {
        return activity.isCurrentStage("视频授课") || activity.isCurrentStage("课间休息");
    }

    @Override
    public void setVideoStart(int video_start_at) {
        this.video_start_at = video_start_at;
    }

    private void pauseVideoPlay() {
        if (exoPlayer != null) {
            Logger.d("暂停视频");
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * A stage change re-evaluates play state; priority 100 makes EventBus deliver it before
     * lower-priority main-thread subscribers of the same event.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        resumeVideoPlay();
    }

    /**
     * Central decision point: in a video stage and in the foreground, a READY-but-paused player is
     * started, and an IDLE or ENDED player is re-prepared; outside that, the video is paused.
     */
    protected void resumeVideoPlay() {
        if (isVideoStage() && !isBackground) {
            if (exoPlayer != null) {
                if (isPaused()) {
                    Logger.d("播放视频");
                    startVideoPlayback();
                } else if (playbackState != Player.STATE_READY && playbackState != Player.STATE_BUFFERING) {
                    Logger.d("初始化视频");
                    showError(false);
                    initPlayerData();
                }
            }
        } else {
            pauseVideoPlay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWsError(WsErrorEvent event) {
        pauseVideoPlay();
    }

    /**
     * Called on each stage clock tick: it shows a countdown during the break stage, hides it in
     * the video stage, and periodically re-checks drift.
     */
    @Override
    public void onStageTimeTick(Schedule.Stage stage, int delta) {
        super.onStageTimeTick(stage, delta);
        if (getWxActivity() == null) {
            return;
        }
        if (stage.name.equals("课间休息")) {
            if (countTime != null) {
                countTime.setVisibility(View.VISIBLE);
                Spanny text = new Spanny("ICON", new CenterImageSpan(activity, R.drawable.wx_countdown_icon))
                        .append(WxUtils.makeTimeString(delta), new StyleSpan(Typeface.BOLD))
                        .append(" 后上课");
                countTime.setText(text);
            }
        } else if (stage.name.equals("视频授课")) {
            if (countTime != null) {
                countTime.setVisibility(View.GONE);
            }
        }
        // Drift is checked only while actually playing and with no loading overlay, so seeks are
        // not stacked on top of buffering.
        if (exoPlayer != null && isPlaying() && !isBufferingShow) {
            // Limits checks to one per 5 s; for example, a tick 4000 ms after the last check
            // returns here, while sync() or a new surface resets syncTime so the next tick checks.
            if (System.currentTimeMillis() - syncTime <= 5 * 1000) {
                return;
            }
            syncTime = System.currentTimeMillis();
            long currentTime = getWxActivity().getCurrentTime();
            long player = exoPlayer.getCurrentPosition();
            long passTime = currentTime - activity.getCurrentStage().start_at;
            // This delay only feeds the log line; fixPlayerDelay computes its own value.
            int delay = (int) (passTime + video_start_at - player);
            Logger.d(WxUtils.format("start_at:%d, video_start_at:%d, 视频延迟:%d, passedTime:%d", activity.getCurrentStage().start_at, video_start_at, delay, passTime));
            fixPlayerDelay();
        }
    }

    /**
     * A sync event clears the throttle so the next tick runs a drift check right away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sync(SyncEvent event) {
        syncTime = 0;
    }

    /**
     * Remaining time in ms, clamped at 0; for example, position 50000 and duration 60000 give
     * 10000, and a duration not above the position gives 0.
     */
    @Override
    public long getVideoLeft() {
        if (exoPlayer == null) {
            return 0;
        }
        long position = exoPlayer.getCurrentPosition();
        long duration = exoPlayer.getDuration();
        Logger.d("getVideoLeft(ms): " + position + "/" + duration);
        return duration > position ? duration - position : 0;
    }

    @Override
    public long getVideoCurrentPosition() {
        if (exoPlayer == null) {
            return 0;
        }
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getVideoDuration() {
        if (exoPlayer == null) {
            return 0;
        }
        return exoPlayer.getDuration();
    }

    /**
     * Moves the player toward passTime + video_start_at, choosing between waiting, seeking or
     * finishing. After a seek, onPlayerStateChanged calls it again on READY, which repeats until
     * the delay falls in the accepted band.
     */
    private void fixPlayerDelay() {
        // Leaving with fixingDelay cleared stops the READY handler from calling back here again.
        if (getWxActivity() == null || !isVideoStage() || isBackground || !getWxActivity().isConnected) {
            fixingDelay = false;
            return;
        }
        long currentTime = getWxActivity().getCurrentTime();
        long passTime = currentTime - activity.getCurrentStage().start_at;
        long exoPosition = exoPlayer.getCurrentPosition();
        long delayTime = passTime + video_start_at - exoPosition;
        // Slightly ahead of schedule: pause and resume later instead of seeking; for example,
        // passTime 60000, video_start_at 10000 and position 70800 give delay -800, so play resumes
        // through fixRunnable after 800 ms.
        if (-LONGEST_SEEK_OFFSET < delayTime && delayTime < -200) {
            Logger.i(TAG, "校正：等待" + delayTime);
            fixingDelay = false;
            handler.postDelayed(fixRunnable, -delayTime);
            pauseVideoPlay();
        } else if (delayTime > 500 || delayTime <= -LONGEST_SEEK_OFFSET) {
            seekCount++;
            lastSeektime = System.currentTimeMillis();
            lastExoPisition = exoPosition;
            fixingDelay = true;
            long seekPosition = exoPosition + delayTime + longestSeekSpendTimeMs;
            Logger.i(TAG, "校正: delay=" + delayTime + " seekTo=" + seekPosition + ", seekCount=" + seekCount);
            seekTo(seekPosition);
            // After more than six corrective seeks in a row on non-OTT devices, the stutter repair
            // hint is shown.
            if (!activity.isOtt && seekCount > 6) {
                autoFixText2.setVisibility(View.VISIBLE);
            }
        } else {
            seekCount = 0;
            autoFixText2.setVisibility(View.GONE);
            fixFinish();
        }
    }

    /**
     * Negative targets are dropped; for example, position 500 with delay -1800 would give -1300.
     */
    public void seekTo(long position) {
        if (position < 0) {
            return;
        }
        exoPlayer.seekTo(position);
    }

    /**
     * Posted by fixPlayerDelay to end a wait-ahead pause after the computed delay.
     */
    private Runnable fixRunnable = new Runnable() {
        @Override
        public void run() {
            fixFinish();
        }
    };

    /**
     * Ends a correction: clears the flag, lets resumeVideoPlay start playback again, and schedules
     * the loading overlay to hide.
     */
    private void fixFinish() {
        fixingDelay = false;
        resumeVideoPlay();
        showLoading(false);
    }

    /**
     * Reads arguments and builds the player before any view exists; the source is prepared later,
     * once the surface is available.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        gestureDetector = new GestureDetector(activity, gestureListener);
        viewConfiguration = ViewConfiguration.get(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
            video_start_at = bundle.getInt("video_start_at");
            useSysPlayer = bundle.getBoolean("use_sys_player");
        }
        initPlayer();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Returning false lets the view's own click listener still see the touch, while the
        // gesture detector watches the same events.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The end of a touch resets the scroll direction and hides the volume or
                // brightness overlay.
                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    stopScroll();
                }
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        firstFrameView = view.findViewById(R.id.first_frame_bg);
        volumeLayout = view.findViewById(R.id.volume_layout);
        volumeProgress = ((ProgressBar) view.findViewById(R.id.volume));
        volumeTitle = ((TextView) view.findViewById(R.id.volume_title));
        countTime = (TextView) view.findViewById(R.id.timer_text);
        textureView = (TextureView) view.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);
        errorLayout = view.findViewById(R.id.error_layout);
        loadingLayout = (TextView) view.findViewById(R.id.loading_layout);
        loadingProgress = view.findViewById(R.id.loading_progress);
        autoFixText = ((TextView) view.findViewById(R.id.auto_fix_text));
        autoFixText2 = ((TextView) view.findViewById(R.id.auto_fix_text2));
        // The same prompt and link style are used for both repair hints; each link starts the
        // activity's auto-fix flow.
        autoFixText.setText(new Spanny("画面加载不出来？试试").append("一键修复", new UnderlineSpan(), new ForegroundColorSpan(0xFF00B9FF)));
        autoFixText2.setText(new Spanny("视频卡顿？\n试试").append("一键修复", new UnderlineSpan(), new ForegroundColorSpan(0xFF00B9FF)));
        autoFixText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWxActivity().startAutoFix();
            }
        });
        autoFixText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWxActivity().startAutoFix();
            }
        });
        errorText = (TextView) view.findViewById(R.id.retry_btn);
        // On OTT the retry button gets larger text, and for school instructors up-navigation from
        // it goes to the fullscreen button.
        if (activity.isOtt) {
            errorText.setTextSize(26);
            if (activity.isSchoolInstructor) {
                errorText.setNextFocusUpId(R.id.live_action_fullscreen);
            }
        }
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the error panel has been shown three or more times, the button asks for a
                // player change instead of retrying with this one.
                if (showErrorCount > 2) {
                    EventUtil.postEvent(new ChangePlayerEvent(true));
                } else {
                    retry();
                }
            }
        });
        // A tap anywhere on the video toggles the activity's control bar.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toggleControlBar();
            }
        });
    }

    /**
     * Releases the player and unregisters from the proxy so cache callbacks stop reaching this
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        if (proxy != null) {
            proxy.unregisterCacheListener(cacheListener);
        }
    }

    /**
     * Runs the UI work that the delayed and deduplicated messages queue; returns true for its own
     * codes and passes the rest to the superclass.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_BUFFER_PERCENT:
                // Reports once, and only when the listener says 100 percent and the proxy also
                // confirms the URL is fully cached.
                if (!reported && downloadPercent == 100 && proxy != null && proxy.isCached(url) && getWxActivity() != null) {
                    reported = true;
                    getWxActivity().reportVideoCached(getWxActivity().getCurrentTime());
                }
                break;
            case MSG_FIRST_FRAME:
                firstFrameView.setVisibility(View.GONE);
                break;
            case MSG_SHOW_FIX:
                autoFixText.setVisibility(View.VISIBLE);
                break;
            // arg1 carries the requested loading state (1 shows, 0 hides) from
            // showLoading(boolean).
            case MSG_SHOW_LOADING:
                showLoading(msg.arg1);
                break;
            default:
                return super.handleMessage(msg);
        }
        return true;
    }

    /**
     * Text is used for the next loading overlay only; hiding the overlay clears it.
     */
    @Override
    public void changeLoadingText(String text) {
        loadingText = text;
    }

    /**
     * Debounces loading changes by 100 ms and keeps only the latest; for example, true then false
     * within 50 ms produces a single hide.
     */
    private void showLoading(boolean loading) {
        handler.removeMessages(MSG_SHOW_LOADING);
        Message msg = handler.obtainMessage(MSG_SHOW_LOADING, loading ? 1 : 0, 0);
        handler.sendMessageDelayed(msg, 100);
    }

    /**
     * Applies a loading change only when it differs from isBufferingShow, and pairs each show with
     * a timing report on hide.
     */
    private void showLoading(int isLoading) {
        boolean loading = isLoading > 0;
        if (isBufferingShow == loading) {
            return;
        }
        Logger.i("showLoading: " + loading);
        if (getWxActivity() == null) {
            return;
        }
        loadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // When no custom text has been set, the default loading message is shown.
        loadingLayout.setText(loading && loadingText != null ? loadingText : "上课画面加载中...");
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        // If loading lasts 10 s on a non-OTT device, the "picture won't load" repair hint appears.
        if (loading) {
            if (!activity.isOtt) {
                handler.sendEmptyMessageDelayed(MSG_SHOW_FIX, 10000);
            }
        } else {
            // Hiding cancels the pending hint, removes the first-frame cover after 100 ms, and
            // hides the hint unless the error panel needs it.
            handler.removeMessages(MSG_SHOW_FIX);
            handler.sendEmptyMessageDelayed(MSG_FIRST_FRAME, 100);
            if (errorLayout.getVisibility() != View.VISIBLE) {
                autoFixText.setVisibility(View.GONE);
            }
            loadingText = null;
        }
        // Records whether data was local when buffering began; for example, a buffered percentage
        // of 40 with downloadPercent 60 counts as buffered.
        if (loading) {
            boolean isCached = proxy != null && proxy.isCached(url);
            int bufferedPercentage = exoPlayer.getBufferedPercentage();
            isBuffered = isCached || bufferedPercentage <= downloadPercent;
            bufferStart = getWxActivity().getCurrentTime();
        } else if (isBufferingShow && isVideoStage()) {
            getWxActivity().reportVideoLoading(bufferStart, getWxActivity().getCurrentTime(), isBuffered);
        }
        isBufferingShow = loading;
    }

    /**
     * Receives proxy callbacks; percentage changes are forwarded as MSG_BUFFER_PERCENT so the
     * cached check runs in handleMessage.
     */
    private CacheListener cacheListener = new CacheListener() {
        @Override
        public void onContentLength(long length) {
            // Broadcasts the source length together with the current URL as a ChangeLineEvent.
            EventUtil.postEvent(new ChangeLineEvent(url, length));
        }

        @Override
        public void onCacheAvailable(File cacheFile, String url, int percent) {
            cachedFile = cacheFile;
            // Repeated callbacks with the same percentage are ignored, and only one
            // MSG_BUFFER_PERCENT stays queued.
            if (downloadPercent != percent) {
                Logger.d("缓存中: " + percent + ", cacheFile=" + cacheFile);
                downloadPercent = percent;
                handler.removeMessages(MSG_BUFFER_PERCENT);
                Message message = handler.obtainMessage(MSG_BUFFER_PERCENT);
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Shows or hides the error panel; each show counts toward showErrorCount and either gives the
     * retry button focus (OTT) or shows the repair hint.
     */
    private void showError(boolean show) {
        Logger.i("showError: " + show + ", count=" + showErrorCount);
        try {
            if (activity.isSchoolInstructor) {
                // For school instructors, down-navigation from the fullscreen button leads to the
                // retry button only while the error is shown; -1 clears that link, and any
                // exception here is logged without blocking the visibility update.
                View fullscreenButton = getWxActivity().getWindow().getDecorView().findViewById(R.id.live_action_fullscreen);
                if (fullscreenButton != null) {
                    if (show) {
                        fullscreenButton.setNextFocusDownId(R.id.retry_btn);
                    } else {
                        fullscreenButton.setNextFocusDownId(-1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            showErrorCount++;
            if (activity.isOtt) {
                errorText.requestFocus();
            } else {
                autoFixText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the player only once, with extension renderers off and adaptive track selection;
     * listeners and debug outputs are attached here.
     */
    private void initPlayer() {
        boolean needNewPlayer = exoPlayer == null;
        if (needNewPlayer) {
            Handler mainHandler = new Handler();
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, eventListener);
            DefaultRenderersFactory rendersFactory = new DefaultRenderersFactory(getActivity(), null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            eventLogger = new EventLogger(trackSelector);
            exoPlayer = ExoPlayerFactory.newSimpleInstance(rendersFactory, trackSelector);
            exoPlayer.addListener(this);
            exoPlayer.addListener(eventLogger);
            exoPlayer.setAudioDebugListener(eventLogger);
            exoPlayer.setVideoDebugListener(videoRendererEventListener);
            exoPlayer.addMetadataOutput(eventLogger);
            // Keeps prepare from starting playback on its own; only startVideoPlayback sets
            // playWhenReady to true.
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Prepares the source for url, either directly or through the caching proxy, and shows the
     * loading overlay. An empty URL shows a toast and leaves the player untouched.
     */
    private void initPlayerData() {
        Logger.d("initPlayerData: " + url);
        if (TextUtils.isEmpty(url)) {
            activity.toast("视频地址异常");
            return;
        }
        showLoading(true);
        String useUrl;
        if (useSysPlayer) {
            useUrl = url;
            Logger.d("不使用proxy进行缓存");
        } else {
            if (proxy == null) {
                proxy = VideoProxy.getProxy(getActivity());
            }
            boolean isCached = proxy.isCached(url);
            // A URL already fully cached is marked at 100 percent right away, so the cached report
            // does not wait for a listener callback.
            if (isCached && activity != null) {
                downloadPercent = 100;
                handler.removeMessages(MSG_BUFFER_PERCENT);
                Message message = handler.obtainMessage(MSG_BUFFER_PERCENT);
                handler.sendMessage(message);
            }
            // The player reads the proxy's local URL while the proxy downloads and stores the real
            // one.
            useUrl = proxy.getProxyUrl(url);
            proxy.registerCacheListener(cacheListener, url);
        }
        MediaSource mediaSource = buildMediaSource(useUrl);
        // With resetPosition and resetState both false, a re-prepare keeps the current position.
        exoPlayer.prepare(mediaSource, false, false);
    }

    /**
     * Builds a progressive ExtractorMediaSource using the app's user agent, with no event handler
     * or listener.
     */
    private MediaSource buildMediaSource(String url) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory manifestDataSourceFactory = new DefaultDataSourceFactory(activity,
                NetWorkHelper.getInstance().getUa(), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        return new ExtractorMediaSource(Uri.parse(url), manifestDataSourceFactory, extractorsFactory, null, null);
    }

    /**
     * Hides the error panel and prepares the source again.
     */
    private void retry() {
        showError(false);
        initPlayerData();
    }

    /**
     * Detaches the surface before release and nulls the player and its helpers.
     */
    private void releaseMediaPlayer() {
        if (exoPlayer != null) {
            exoPlayer.clearVideoSurface();
            exoPlayer.release();
            exoPlayer = null;
            eventLogger = null;
            trackSelector = null;
        }
    }

    /**
     * READY with playWhenReady false means prepared but held; both checks use the cached
     * playbackState.
     */
    protected boolean isPaused() {
        return playbackState == Player.STATE_READY && !exoPlayer.getPlayWhenReady();
    }

    protected boolean isPlaying() {
        return playbackState == Player.STATE_READY && exoPlayer.getPlayWhenReady();
    }

    /**
     * Starts playback only when READY and not already playing, the socket is connected, and a
     * video stage is current. If playback is more than 500 ms behind, it first jumps to the
     * scheduled position.
     */
    private void startVideoPlayback() {
        if (playbackState == Player.STATE_READY && !isPlaying()) {
            if (!getWxActivity().isConnected) {
                Logger.w("ws not connected");
                return;
            }
            if (!isVideoStage()) {
                Logger.w("not in video stage");
                exoPlayer.setPlayWhenReady(false);
                return;
            }
            showError(false);
            long currentTime = getWxActivity().getCurrentTime();
            long passTime = currentTime - activity.getCurrentStage().start_at;
            long exoPosition = exoPlayer.getCurrentPosition();
            long delayTime = passTime + video_start_at - exoPosition;
            // For example, passTime 30000, video_start_at 0 and position 29000 give delay 1000, so
            // it seeks to 30000 before playing; no seek-cost compensation is added here.
            if (delayTime > 500) {
                seekTo(passTime + video_start_at);
            }
            exoPlayer.setPlayWhenReady(true);
        }

    }

    /**
     * Wraps the new texture in a Surface for the player. A player that was never prepared is
     * prepared now; otherwise playback is resumed and the next tick runs a drift check.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.i(TAG, "onSurfaceTextureAvailable: playbackState=" + getStateString(playbackState));
        surface = new Surface(surfaceTexture);
        exoPlayer.setVideoSurface(surface);
        if (playbackState == Player.STATE_IDLE) {
            initPlayerData();
        } else {
            resumeVideoPlay();
            syncTime = 0;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.i("onSurfaceTextureSizeChanged:" + width + "x" + height);
    }

    /**
     * Pauses, detaches the surface and releases the Surface wrapper.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.i(TAG, "onSurfaceTextureDestroyed: ");
        if (exoPlayer == null) {
            return false;
        }
        pauseVideoPlay();
        exoPlayer.clearVideoSurface();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public Bitmap captureVideoShot() {
        return textureView.getBitmap();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only a return from onPause resumes playback; the first start comes from the surface
     * callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isBackground) {
            isBackground = false;
            resumeVideoPlay();
        }
    }

    /**
     * Marks the fragment as backgrounded so stage ticks and state changes do not restart playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        isBackground = true;
        pauseVideoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        this.isLoading = isLoading;
        Logger.i("onLoadingChanged: isLoading=" + isLoading);
    }

    /**
     * Handles player state changes and posts a PlayStateEvent for each call. Entering IDLE
     * triggers a re-prepare, and entering READY either continues a drift correction or resumes
     * playback. Any other change shows the loading overlay only on a fresh switch to BUFFERING and
     * hides it otherwise.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.d("onPlayerStateChanged: playbackState=" + getStateString(playbackState) + ", playWhenReady=" + playWhenReady);
        EventUtil.postEvent(new PlayStateEvent(playWhenReady, playbackState));
        // The cached state is set to IDLE before retry so that re-entering READY later counts as a
        // transition.
        if (playbackState == Player.STATE_IDLE && this.playbackState != Player.STATE_IDLE) {
            showLoading(false);
            this.playbackState = playbackState;
            retry();
        } else if (playbackState == Player.STATE_READY && this.playbackState != Player.STATE_READY) {
            this.playbackState = playbackState;
            if (fixingDelay) {
                // The time from the corrective seek to READY is kept as the new worst case, capped
                // at 1500 ms; for example, 900 ms after a prior maximum of 400 raises it to 900.
                if (seekCount > 0) {
                    long seekSpendTimeMs = System.currentTimeMillis() - lastSeektime;
                    Logger.i(TAG, "校正: seek耗时" + seekSpendTimeMs + "," + longestSeekSpendTimeMs);
                    if (seekSpendTimeMs > longestSeekSpendTimeMs) {
                        longestSeekSpendTimeMs = seekSpendTimeMs;
                        if (longestSeekSpendTimeMs > LONGEST_SEEK_OFFSET) {
                            longestSeekSpendTimeMs = LONGEST_SEEK_OFFSET;
                        }
                    }
                }
                fixPlayerDelay();
            } else {
                showLoading(false);
                resumeVideoPlay();
            }
        } else {
            // A repeated state, or a playWhenReady change while READY, lands here and asks to hide
            // the overlay.
            showLoading(this.playbackState != playbackState && playbackState == Player.STATE_BUFFERING);
            this.playbackState = playbackState;
        }
    }

    /**
     * Handles player errors. Source errors delete the proxy's cache file and its siblings with the
     * same name prefix. The proxy is then shut down and cleared so the next prepare gets a new
     * one, and the player is stopped.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger.e(TAG, error, "onPlayerError");
        if (proxy != null && error.type == ExoPlaybackException.TYPE_SOURCE) {
            final File cacheFile = proxy.getCacheFile(url);
            File[] files = cacheFile.getParentFile().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(cacheFile.getName());
                }
            });
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        Logger.d("delete cache File(" + file.length() + "): " + file);
                        file.delete();
                    }
                }
            }
        }
        VideoProxy.shutdown();
        proxy = null;
        exoPlayer.stop();
        playbackState = Player.STATE_IDLE;
        errorCount++;
        // Errors one to three retry silently unless the panel is already visible; the fourth shows
        // the panel and restarts the count.
        if (errorCount > 3) {
            errorCount = 0;
            showError(true);
        } else if (errorLayout.getVisibility() != View.VISIBLE) {
            retry();
        }
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    /**
     * Video debug listener; only the first-frame callback does anything, and it just logs.
     */
    private VideoRendererEventListener videoRendererEventListener = new VideoRendererEventListener() {
        @Override
        public void onVideoEnabled(DecoderCounters counters) {

        }

        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

        }

        @Override
        public void onVideoInputFormatChanged(Format format) {

        }

        @Override
        public void onDroppedFrames(int count, long elapsedMs) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            Logger.d("onRenderedFirstFrame");
        }

        @Override
        public void onVideoDisabled(DecoderCounters counters) {

        }
    };
    /**
     * Index of the last stage that preSeek positioned for, so later calls for the same stage do
     * nothing.
     */
    private int preSeekIndex = 0;
    /**
     * Seeks ahead to where the next video stage starts, using that stage's JSON content parsed as
     * Video, plus 200 ms. This runs at most once per upcoming stage.
     */
    @Override
    public void preSeek() {
        if (activity == null || activity.isFinishing()) return;
        Schedule scheduleData = getWxActivity().getScheduleData();
        if (scheduleData == null) {
            return;
        }
        List<Schedule.Stage> stages = scheduleData.stages;
        if (stages == null || stages.size() == 0) {
            return;
        }
        int currentStageIndex = activity.getCurrentStage().index;
        for (Schedule.Stage stage : stages) {
            if (stage.index > currentStageIndex && stage.isVideoStage()) {
                // The first later video stage already handled ends the search, so repeated calls
                // do not seek again.
                if (stage.index <= preSeekIndex) {
                    return;
                }
                if (stage.content != null) {
                    Video video = new Gson().fromJson(stage.content, Video.class);
                    if (exoPlayer != null) {
                        seekTo(video.video_start_at + 200);
                        preSeekIndex = stage.index;
                        return;
                    }
                }
            }
        }
    }


    /**
     * The direction is decided on the first scroll event of a gesture and held until stopScroll.
     */
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_V = 1;
    private static final int SCROLL_H = 2;
    private GestureDetector gestureDetector;
    private int scrollState = 0;
    /**
     * Counts scroll events in the gesture; doScroll uses it to skip one event in every eight.
     */
    private int scrollIndex = 0;

    private void startScroll() {
        scrollIndex = 0;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming ACTION_DOWN is what lets the detector report scrolls and double taps for
            // the gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (activity != null && activity.isControlBarLocked()) {
                return true;
            }
            // The first event only picks the axis by its larger distance; only later vertical
            // events change volume or brightness, and horizontal drags are ignored.
            if (scrollState == SCROLL_NONE) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    scrollState = SCROLL_H;
                } else {
                    scrollState = SCROLL_V;
                }
                startScroll();
            } else if (scrollState == SCROLL_V) {
                doScroll(e1, distanceY);
            }
            return true;
        }

        // Toggles fullscreen on tablets only, when not in screen mode 0, the control bar is
        // unlocked and fullscreen is not forced.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (activity.getScreenMode() != 0 && WxUtils.isTablet(activity) && !activity.isControlBarLocked() && !activity.forceFullscreen) {
                activity.changeFullscreen();
            }
            return true;
        }
    };
    /**
     * Applies one volume or brightness step per qualifying vertical scroll event: the right half
     * of the view changes volume and the left half changes brightness.
     */
    private void doScroll(MotionEvent e, float distanceY) {
        // Events whose counter is a multiple of 8 are skipped, so counts 1 to 7 act, count 8 is
        // skipped, and so on.
        int index = (scrollIndex) % 8;
        scrollIndex++;
        if (index == 0) {
            return;
        }
        // Small moves are ignored; for example, a touch slop of 24 px ignores moves under 6 px,
        // due to integer division.
        if (Math.abs(distanceY) < viewConfiguration.getScaledTouchSlop() / 4) {
            return;
        }
        if (scrollState != SCROLL_V) {
            return;
        }
        float x = e.getX();
        // GestureDetector reports distanceY as previous minus current, so a positive value means
        // the finger moved up and the value rises.
        if (x > rootView.getWidth() / 2) {
            // 右边滑动
            scrollVolume(distanceY > 0);
        } else {
            // 左边滑动
            scrollBrightness(distanceY > 0);
        }
    }

    /**
     * Called on ACTION_UP or ACTION_CANCEL to end the gesture and hide the shared overlay.
     */
    private void stopScroll() {
        scrollState = SCROLL_NONE;
        if (volumeLayout.isShown()) {
            volumeLayout.setVisibility(View.GONE);
        }
    }

    private ProgressBar volumeProgress;
    private TextView volumeTitle;

    private void scrollVolume(boolean up) {
        Logger.d(TAG, "scrollVolume: " + up);
        // Flags 0 change the music stream without showing the system volume UI; the progress bar
        // then shows the resulting level against the stream maximum.
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        if (!volumeLayout.isShown()) {
            volumeLayout.setVisibility(View.VISIBLE);
        }
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeProgress.setMax(max);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeProgress.setProgress(volume);
        int resId = volume <= 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_up;
        volumeTitle.setText("音量");
        volumeTitle.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Steps brightness by 10 in the 0 to 255 range, applies it to this window, and shows it on the
     * shared overlay.
     */
    private void scrollBrightness(boolean up) {
        Logger.d(TAG, "scrollBrightness: " + up);
        if (!volumeLayout.isShown()) {
            volumeLayout.setVisibility(View.VISIBLE);
        }
        // The first use, while still at -1, takes the system brightness as the starting point.
        if (mBrightness < 0 || mBrightness > 255) {
            mBrightness = getSystemBrightness();
        }
        // For example, 250 raised by 10 clamps to 255, and 5 lowered by 10 clamps to 0.
        mBrightness += up ? 10 : -10;
        if (mBrightness < 0) mBrightness = 0;
        if (mBrightness > 255) mBrightness = 255;
        setScreenBrightness(mBrightness);

        volumeProgress.setMax(255);
        volumeProgress.setProgress(mBrightness);
        // Below 85 shows the low icon, below 170 the medium icon, and anything else the high icon.
        int resId = mBrightness < 255 / 3 ? R.drawable.ic_brightness_low :
                (mBrightness < 255 * 2 / 3 ? R.drawable.ic_brightness_medium : R.drawable.ic_brightness_high);
        volumeTitle.setText("亮度");
        volumeTitle.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Values below 1 are not applied, so dragging to 0 leaves the window at its previous
     * brightness.
     */
    private void setScreenBrightness(int brightness) {
        if (brightness < 1) {
            return;
        }
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Window brightness is a 0 to 1 fraction; for example, 128 becomes about 0.502, and it
            // affects only this window.
            lp.screenBrightness = brightness / 255.0f;
            window.setAttributes(lp);
        }
    }

    /**
     * Reads the system brightness setting, returning 0 if the read throws.
     */
    private int getSystemBrightness() {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * Readable state names for log lines; unknown values map to "?".
     */
    private static String getStateString(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "Buffering";
            case Player.STATE_ENDED:
                return "Ended";
            case Player.STATE_IDLE:
                return "Idle";
            case Player.STATE_READY:
                return "Ready";
        }
        return "?";
    }
}
