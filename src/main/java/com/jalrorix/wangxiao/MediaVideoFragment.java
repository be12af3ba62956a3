/*
 * Plays the lesson video from url on a SurfaceView through AndroidMediaPlayer and keeps its
 * position locked to the class clock. The target position is video_start_at plus the time elapsed
 * since the current stage began. Creating the surface builds the player and prepares it
 * asynchronously; the callback's onPrepared then seeks to the target and starts, and
 * onSeekComplete restarts playback after any seek flagged by playSeek. Stage changes, resume and
 * pause decide whether playback may run at all: only during the 视频授课 or 课间休息 stages, and only
 * while the page is in the foreground. Each stage tick re-checks drift, and player errors trigger
 * up to three automatic retries before the error layout with its retry button appears.
 */
package com.jalrorix.wangxiao;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer.lib.AndroidMediaPlayer;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Spanny;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.event.WsErrorEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.view.CenterImageSpan;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 上课的主播放
 */
public class MediaVideoFragment extends VideoFragment implements SurfaceHolder.Callback {

    private static final String TAG = "MediaVideoFragment";
    private String url;
    /**
     * Offset in ms into the video that matches the start of the current stage; it comes from the
     * arguments or setVideoStart and is added to the elapsed stage time for every seek target.
     */
    private int video_start_at;
    private TextView countTime;
    private SurfaceView mSurfaceView;
    private View errorLayout;
    /**
     * Set before each scheduled seek so onSeekComplete knows to start the player again; it is
     * cleared there once handled.
     */
    private boolean playSeek;
    /**
     * Counts player errors across automatic retries; it is only reset once it passes 3.
     */
    private int errorCount;
    private TextView loadingLayout;
    private View loadingProgress;
    private boolean isBackground = false;//页面是否切换到后台

    private String loadingText;
    private boolean isLoading;
    /**
     * Wall-clock time of the last drift check in onStageTimeTick; a value of 0 makes the next tick
     * check at once.
     */
    private long syncTime;
    /**
     * Mirrors whether the loading overlay is showing; showLoading uses it to skip redundant
     * updates, and drift checks are suspended while it is true.
     */
    private boolean isBufferingShow;
    private boolean isBuffered;
    private long bufferStart;
    private int bufferPercent;
    /**
     * What-codes handled by handleMessage; MSG_FIRST_FRAME is posted one second after rendering
     * starts or buffering ends.
     */
    private static final int MSG_BUFFER_PERCENT = 100;
    private static final int MSG_FIRST_FRAME = 101;

    private AndroidMediaPlayer.Callback mCallback = new AndroidMediaPlayer.Callback() {

        @Override
        public void onBufferingUpdate(int percent) {
            Logger.d(TAG, "onBufferingUpdate:" + percent);
            bufferPercent = percent;
        }

        @Override
        public void onPrepared() {
            showLoading(false);
            startVideoPlayback();
        }

        @Override
        public void onCompletion() {
            Logger.d(TAG, "onCompletion");
        }

        @Override
        public void onError(int framework_err, int impl_err) {
            Logger.e(TAG, "onError: " + framework_err + ", " + impl_err);
            // The player is reset first so that initPlayerData can set the data source again on
            // retry.
            mediaPlayer.reset();
            // errorCount is only cleared in the next branch, so errors accumulate across retries:
            // errors one to three retry at once, and the fourth shows the error layout and zeroes
            // the count. While the error layout is visible no automatic retry happens, and the
            // user must press retry.
            errorCount++;
            if (errorCount > 3) {
                errorCount = 0;
                showError(true);
            } else if (errorLayout.getVisibility() != View.VISIBLE) {
                retry();
            }
        }

        @Override
        public void onInfo(int arg1, int arg2) {
            Logger.w(TAG, "onInfo: " + arg1 + ", " + arg2);
            switch (arg1) {
                case 3://MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
                    // Drift check when the first frame renders. Example: video_start_at 60000,
                    // stage started 10000 ms ago, player at 68500 gives a delay of 1500, which is
                    // outside the ±1000 ms window, so it seeks to 70200; a delay of 800 would
                    // leave playback alone.
                    long duration = getWxActivity().getCurrentTime() - activity.getCurrentStage().start_at;
                    long mediaDuration = mediaPlayer.getCurrentPosition();
                    long delay = video_start_at + duration - mediaDuration;
                    if (delay > 1000 || delay < -1000) {
                        Logger.d("delay: " + delay);
                        playSeek = true;
                        seekTo(video_start_at + duration + 200);
                    }
                    handler.sendEmptyMessageDelayed(MSG_FIRST_FRAME, 1000);
                    isLoading = false;
                    showLoading(false);
                    break;
                case 701://MediaPlayer.MEDIA_INFO_BUFFERING_START
                    isLoading = true;
                    showLoading(true);
                    break;
                case 702://MediaPlayer.MEDIA_INFO_BUFFERING_END
                    handler.sendEmptyMessageDelayed(MSG_FIRST_FRAME, 1000);
                    isLoading = false;
                    showLoading(false);
                    break;
            }
        }

        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onSeekComplete() {
            Logger.d("onSeekComplete");
            // Only seeks this class flagged restart playback; the pause before a drift seek in
            // onStageTimeTick relies on this to resume.
            if (playSeek) {
                playSeek = false;
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        }
    };

    /**
     * Packs url and video_start_at into the arguments that onCreate reads back.
     */
    public static MediaVideoFragment newInstance(String url, int video_start_at, boolean playNow) {
        MediaVideoFragment fragment = new MediaVideoFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("video_start_at", video_start_at);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * 判断当前是否是视频授课或课间休息阶段
     */
    private boolean isVideoStage() {
        return activity.isCurrentStage("视频授课") || activity.isCurrentStage("课间休息");
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setVideoStart(int startTimeMs) {
        video_start_at = startTimeMs;
    }

    @Override
    public int getDownloadPercent() {
        return 0;
    }

    private void pauseVideoPlay() {
        if (mediaPlayer != null) {
            Logger.d("暂停视频");
            mediaPlayer.pause();
        }
    }

    /**
     * Priority 100 makes EventBus deliver the stage change here before lower-priority main-thread
     * subscribers; playback is then started, re-prepared or paused to fit the new stage.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        resumeVideoPlay();
    }

    /**
     * In the foreground during a video stage, a stopped player is started if it is already
     * prepared. It is re-prepared from url only if it is in none of the prepared, initialized or
     * preparing states, so a preparation in flight is not restarted. Outside those stages, or in
     * the background, playback pauses. Nothing happens while surfaceCreated has not yet built the
     * player.
     */
    protected void resumeVideoPlay() {
        if (isVideoStage() && !isBackground) {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    if (mediaPlayer.prepared()) {
                        Logger.d("播放视频");
                        startVideoPlayback();
                    } else if (mediaPlayer.getState() != AndroidMediaPlayer.State.STATE_PREPARED && mediaPlayer.getState() != AndroidMediaPlayer.State.STATE_INITIALIZED && mediaPlayer.getState() != AndroidMediaPlayer.State.STATE_PREPARING) {
                        Logger.d("初始化视频");
                        showError(false);
                        initPlayerData();
                    }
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

    @Override
    public void onStageTimeTick(Schedule.Stage stage, int stageLeft) {
        super.onStageTimeTick(stage, stageLeft);
        // During the break, the countdown shows an icon span in place of the ICON placeholder, the
        // remaining time in bold and a suffix. In 视频授课 it is hidden, and other stages leave it as
        // it is.
        if (stage.name.equals("课间休息")) {
            if (countTime != null) {
                countTime.setVisibility(View.VISIBLE);
                Spanny spanny = new Spanny("ICON", new CenterImageSpan(activity, R.drawable.wx_countdown_icon))
                        .append(WxUtils.makeTimeString(stageLeft), new StyleSpan(Typeface.BOLD))
                        .append(" 后上课");
                countTime.setText(spanny);
            }
        } else if (stage.name.equals("视频授课")) {
            if (countTime != null) {
                countTime.setVisibility(View.GONE);
            }
        }
        // Drift correction runs at most once every 6 s, and only while playing and not buffering.
        // Because surfaceCreated zeroes syncTime, the first tick after a new surface checks at
        // once. When drift is beyond ±1000 ms and no seek is already running, playback pauses and
        // seeks, and onSeekComplete restarts it because playSeek is set.
        if (mediaPlayer != null && getWxActivity() != null && mediaPlayer.isPlaying() && !isBufferingShow &&
                System.currentTimeMillis() - syncTime > 6000) {
            syncTime = System.currentTimeMillis();
            long duration = getWxActivity().getCurrentTime() - activity.getCurrentStage().start_at;
            long mediaDuration = mediaPlayer.getCurrentPosition();
            long delay = video_start_at + duration - mediaDuration;
            if (!mediaPlayer.isSeeking() && (delay > 1000 || delay < -1000)) {
                playSeek = true;
                pauseVideoPlay();
                seekTo(video_start_at + duration + 200);
            }
        }
    }

    @Override
    public long getVideoLeft() {
        long left = 0;
        if (mediaPlayer != null) {
            long currentPosition = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            Logger.d("getVideoLeft(ms): " + currentPosition + "/" + duration);
            // Clamped to 0 whenever the duration is not greater than the position, so the result
            // is never negative.
            if (duration > currentPosition) {
                left = duration - currentPosition;
            }
        }
        return left;
    }

    @Override
    public long getVideoCurrentPosition() {
        long currentPosition = 0;
        if (mediaPlayer != null) {
            currentPosition = mediaPlayer.getCurrentPosition();
        }
        return currentPosition;
    }

    @Override
    public long getVideoDuration() {
        long duration = 0;
        if (mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
        }
        return duration;
    }

    /**
     * Negative targets are ignored. The position is narrowed to int for the player, which holds
     * for positions below about 24 days in ms.
     */
    public void seekTo(long position) {
        Logger.d("seekTo:" + position);
        if (position >= 0)
            mediaPlayer.seekTo((int) position);
    }

    @Override
    public void preSeek() {

    }

    private AndroidMediaPlayer mediaPlayer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("url");
            video_start_at = arguments.getInt("video_start_at");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_media_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countTime = view.findViewById(R.id.timer_text);
        mSurfaceView = view.findViewById(R.id.surface_view);
        mSurfaceView.getHolder().addCallback(this);
        errorLayout = view.findViewById(R.id.error_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);
        loadingProgress = view.findViewById(R.id.loading_progress);
        TextView retry = (TextView) view.findViewById(R.id.retry_btn);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry();
            }
        });
        if (activity.isSchoolInstructor) {
            retry.setNextFocusUpId(R.id.live_action_fullscreen);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.toggleControlBar();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
    }

    /**
     * The display is detached before release, and the field is nulled so that the null checks
     * elsewhere skip the player afterwards.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void changeLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    /**
     * The early return makes repeated calls with the same state no-ops. Custom text from
     * changeLoadingText is shown only with the overlay and is dropped when the overlay hides, so
     * each custom text covers one loading period; otherwise the default text is used.
     */
    private void showLoading(boolean show) {
        if (isBufferingShow == show) {
            return;
        }
        Logger.i("showLoading " + show);
        if (getWxActivity() == null) {
            return;
        }
        loadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        loadingLayout.setText(show && loadingText != null ? loadingText : "上课画面加载中...");
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            loadingText = null;
        }
        isBufferingShow = show;
    }

    /**
     * For instructors, pressing down from the full-screen button leads to retry while the error
     * shows, and -1 removes that link when it hides. Lookup failures are logged and swallowed so
     * the error layout is still toggled.
     */
    private void showError(boolean show) {
        try {
            if (activity.isSchoolInstructor) {
                View actionFullScreen = getWxActivity().getWindow().getDecorView().findViewById(R.id.live_action_fullscreen);
                if (actionFullScreen != null) {
                    if (show) {
                        actionFullScreen.setNextFocusDownId(R.id.retry_btn);
                    } else {
                        actionFullScreen.setNextFocusDownId(-1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty url shows a toast and leaves the player untouched. Otherwise the player is reset,
     * given the url and prepared asynchronously, and the outcome arrives through mCallback's
     * onPrepared or onError.
     */
    private void initPlayerData() {
        Logger.d("initPlayerData: " + url);
        if (TextUtils.isEmpty(url)) {
            activity.toast("视频地址异常");
            return;
        }
        mediaPlayer.reset();
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
    }

    private void retry() {
        showError(false);
        initPlayerData();
    }

    /**
     * Reached from onPrepared and from resumeVideoPlay; outside a video stage it pauses instead.
     * It sets playSeek and seeks to the scheduled position before start, so the player begins near
     * the class clock and onSeekComplete starts it again if it is not playing.
     */
    private void startVideoPlayback() {
        if (!isVideoStage()) {
            Logger.w("not in video stage");
            pauseVideoPlay();
            return;
        }
        showError(false);
        long duration = getWxActivity().getCurrentTime() - activity.getCurrentStage().start_at;
        playSeek = true;
        seekTo(video_start_at + duration + 200);
        Logger.d("startVideoPlayback");
        mediaPlayer.start();
    }

    /**
     * Both private what-codes are consumed here without further action; other messages go to the
     * base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_BUFFER_PERCENT:
                return true;
            case MSG_FIRST_FRAME:
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    public Bitmap captureVideoShot() {
        return mSurfaceView.getDrawingCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag must be cleared before resumeVideoPlay, which pauses while it is set.
        isBackground = false;
        resumeVideoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set so that stage-change events cannot restart playback while the page is
        // hidden.
        isBackground = true;
        pauseVideoPlay();
    }


    /**
     * No player is made without a url. The player is created once and reused when the surface is
     * recreated. Each new surface gets it attached and freshly prepared, the loading overlay
     * shown, and syncTime zeroed so drift is checked on the next tick.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d("surfaceCreated:");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new AndroidMediaPlayer(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS, mCallback);
        }
        mediaPlayer.setDisplay(holder);
        initPlayerData();
        showLoading(true);
        syncTime = 0;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.i("surfaceChanged:" + width + "x" + height);
    }

    /**
     * Only a playing player is stopped and detached; a new surface later re-prepares it through
     * surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d("surfaceDestroyed:");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.setDisplay(null);
        }
    }
}
