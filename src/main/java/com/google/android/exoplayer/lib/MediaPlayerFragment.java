/*
 * Plays one video inside a fragment through an AndroidMediaPlayer wrapper that renders onto a
 * TextureView, with a MediaController overlay driven by a MediaPlayerControl adapter. onCreate
 * reads the arguments stored by a newInstance factory and creates the player. The player only gets
 * a data source and surface once the texture becomes available. At that point it either prepares
 * at once or waits behind a mobile-data hint until the user continues. Player callbacks drive the
 * buffering, error and completion UI and report to playerListener. The connectivity receiver,
 * onPause/onResume and surface destruction save and restore the position and whether playback
 * should resume.
 */
package com.google.android.exoplayer.lib;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.util.Util;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.videocache.HttpProxyCacheServer;
import com.jalrorix.videocache.VideoProxy;
import com.jalrorix.wangxiao.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class MediaPlayerFragment extends AbsPlayerFragment {
    private static final String TAG = "MediaPlayerFragment";
    private MediaController mediaController;
    private AspectRatioFrameLayout videoFrame;
    private TextureView textureView;
    private View errorLayout;
    private View flNoWifiHint;
    private TextView tvVideoInfo;
    private View muteView;

    /**
     * Resume position in milliseconds. It starts as seekTime seconds times 1000, is captured in
     * onPause and on surface destruction, and is applied by startVideoPlayback only when above
     * zero.
     */
    private int currentPosition;
    /**
     * Value of the "size" argument; updateVideoInfo formats it into the hint text only when it is
     * positive.
     */
    private long totalLength;
    /**
     * Duration argument in seconds; updateVideoInfo multiplies it by 1000 before formatting, so
     * 125 becomes 125000 ms.
     */
    private int duration;

    private AndroidMediaPlayer androidMediaPlayer;

    /**
     * True between onPause and onResume. It stops startVideoPlayback and stops the receiver from
     * resuming playback on Wi-Fi.
     */
    private boolean isPaused;
    /**
     * Records whether the player was STARTED when onPause ran. onResume and
     * onSurfaceTextureAvailable read it to decide whether to resume.
     */
    private boolean isPlayWhenPause;
    /**
     * Set on the first surface destruction and never cleared. Every later
     * onSurfaceTextureAvailable therefore copies isPlayWhenPause into autoPlay.
     */
    private boolean surfaceDestroy;
    private boolean showLock;
    /**
     * Last percentage from onBufferingUpdate, 0 until the first update. At 100 the receiver no
     * longer pauses for a mobile connection.
     */
    private int bufferPercent;
    private boolean isTest;
    //无声播放
    private boolean mute_play;
    /**
     * Root view of the fragment, set at the end of onViewCreated and used as the controller anchor
     * in onPrepared.
     */
    private View layout_2;
    private TextView saveBtn;
    /**
     * When true, the save button is shown and hidden together with the controller.
     */
    private boolean canSave;
    private RelativeLayout heartLayout;
    private ImageView heartImgOne;
    private ImageView heartImgTwo;
    private ImageView heartImgThree;
    /**
     * -1 hides the heart layout. Values 0 to 3 mark that many of the three hearts as selected.
     */
    private int heartNum;
    private static final String GUIDE = "guide";
    private static final String HEART_GUIDE = "heart_guide";
    /**
     * Number of completed guide showings, persisted under HEART_GUIDE. Stored values 0, 1 and 2
     * still show the guide; anything above 2 skips it.
     */
    private int guideNum;


    /**
     * On each connectivity change, playback held by the hint continues directly on Wi-Fi, for
     * local files or with no network at all, unless the fragment is paused. Otherwise it pauses
     * and shows the hint, unless the buffer has already reached 100%.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (androidMediaPlayer == null) return;
                if (shouldDirectPlay(context, uri)) {
                    if (!isPaused && flNoWifiHint.getVisibility() == View.VISIBLE) {
                        directPlay();
                    }
                } else if (bufferPercent < 100){
                    showNoWiFiHint(true);
                    setPlayWhenReady(false);
                }
            }
        }
    };

    /**
     * Assigned in setDataSource only for remote, non-test URIs. onError uses it to find and delete
     * the cache file for the current URI.
     */
    private HttpProxyCacheServer proxy;

    /**
     * Carries the what/extra codes from onError to playerListener.playError.
     */
    public class PlayException extends Exception {
        public PlayException(int what, int extra) {
            this.what = what;
            this.extra = extra;
        }

        public int what;
        public int extra;
    }

    /**
     * Ties the player to the TextureView surface. Each time the surface becomes available, the
     * player gets a new data source and surface; each time it is destroyed, the position is saved
     * and the player is reset.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        private Surface surface1;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.d(TAG, "onSurfaceTextureAvailable");
            // The Surface wrapper is kept in a field so onSurfaceTextureDestroyed can release it.
            surface1 = new Surface(surface);
            errorLayout.setVisibility(View.GONE);
            // setDataSource runs before setSurface and prepareAsync. The player is idle here both
            // on first creation and after the reset in onSurfaceTextureDestroyed.
            setDataSource();
            androidMediaPlayer.setSurface(surface1);
            // After the surface is re-created, autoPlay takes the value of isPlayWhenPause.
            // onPrepared then restarts playback only if it was running when the fragment paused.
            if (surfaceDestroy) {
                Logger.d(TAG, "surface销毁重建，autoPlay=" + isPlayWhenPause);
                autoPlay = isPlayWhenPause;
            }
            // Prepares immediately on Wi-Fi, for a local file or with no network. Otherwise the
            // player stays initialized behind the hint until directPlay prepares it.
            if (shouldDirectPlay(getActivity(), uri)) {
                // Silent playback shows the mute badge and sets volume to 0. Tapping the badge
                // calls stopMute and reports the click.
                if (mute_play) {
                    muteView.setVisibility(View.VISIBLE);
                    muteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopMute();
                            playerListener.sendMobClick();
                        }
                    });
                    androidMediaPlayer.setVolume(0, 0);
                }
                // The buffering indicator stays up until onPrepared or a BUFFERING_END info event
                // hides it.
                mediaController.showBuffering(true);
                androidMediaPlayer.prepareAsync();
            } else {
                if (!TextUtils.isEmpty(thumbnail)) {
                    mediaController.setThumbnail(thumbnail);
                }
                showNoWiFiHint(true);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.d(TAG, "onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.d(TAG, "onSurfaceTextureDestroyed");
            surfaceDestroy = true;
            if (androidMediaPlayer != null) {
                // The position is read before stop and reset because reset discards it.
                // startVideoPlayback seeks back to it after the next prepare.
                currentPosition = (int) androidMediaPlayer.getCurrentPosition();
                androidMediaPlayer.setSurface(null);
                androidMediaPlayer.stop();
                androidMediaPlayer.reset();
            }
            if (surface1 != null) {
                surface1.release();
                surface1 = null;
            }
            // Returning true tells TextureView to release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Receives the player's events and translates them into controller state, error UI and
     * playerListener calls.
     */
    private AndroidMediaPlayer.Callback callback = new AndroidMediaPlayer.Callback() {
        @Override
        public void onBufferingUpdate(int percent) {
            Logger.d(TAG, "onBufferingUpdate:" + percent);
            bufferPercent = percent;
        }

        @Override
        public void onCompletion() {
            Logger.w(TAG, "onCompletion");
            // Completion is reported only when not looping. The controller then shows a play
            // button so the user can restart.
            if (!androidMediaPlayer.isLooping() && playerListener != null) {
                playerListener.playCompleted();
            }
            mediaController.updatePausePlay(false);
            mediaController.show(0);
        }

        @Override
        public void onError(int what, int extra) {
            Logger.e(TAG, "onError: " + what + ", " + extra);
            success = false;
            // For remote URIs, deletes the cache file the proxy holds for this URI, if one exists.
            if (proxy != null && !Util.isLocalFileUri(uri)) {
                File file = proxy.getCacheFile(uri.toString());
                if (file.exists()) {
                    Logger.e("delete cache file: " + file);
                    file.delete();
                }
            }
            if (playerListener != null) {
                playerListener.playError(new PlayException(what, extra));
            }
            // reset returns the player to idle, so the retry button's setDataSource and
            // prepareAsync can run again.
            androidMediaPlayer.reset();
            mediaController.hide();
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onInfo(int what, int extra) {
            Logger.w(TAG, "onInfo: " + what + ", " + extra);
            // Only BUFFERING_START and BUFFERING_END change the UI; any other info code is just
            // logged.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    mediaController.showBuffering(true);
                    if (playerListener != null) {
                        playerListener.bufferUpdate(true);
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mediaController.showBuffering(false);
                    if (playerListener != null) {
                        playerListener.bufferUpdate(false);
                    }
                    break;
            }
        }

        @Override
        public void onPrepared() {
            Logger.d(TAG, "onPrepared");
            success = true;
            // The controller receives the control adapter and its anchor only once the player has
            // prepared.
            mediaController.setMediaPlayer(mediaPlayerControl);
            mediaController.setAnchorView(layout_2);
            mediaController.showBuffering(false);
            mediaController.show();
            // startVideoPlayback seeks to the saved position and starts only if autoPlay or
            // mute_play is set. After that, ready reports the duration in milliseconds.
            startVideoPlayback();
            if (playerListener != null) {
                playerListener.ready(getDuration());
            }
        }

        @Override
        public void onSeekComplete() {
            Logger.d(TAG, "onSeekComplete");
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Logger.d(TAG, "onVideoSizeChanged(" + width + "x" + height + ") ");
            // Aspect ratio is width divided by height, so 1280x720 gives about 1.78. A height of 0
            // falls back to 1 to avoid dividing by zero.
            videoFrame.setAspectRatio(height == 0 ? 1 : (width * 1.0f / height));
        }
    };

    @Override
    public void changeScreenState(boolean isFullScreen) {
        // mediaController stays null until onViewCreated, so calls made before then are ignored.
        if (mediaController != null) {
            mediaController.changeScreenState(isFullScreen);
        }
    }

    @Override
    public void setFullScreenViewVisibility(int visibility) {
        if (mediaController != null) {
            mediaController.setFullScreenViewVisibility(visibility);
        }
    }

    /**
     * 返回的是当前播放的时间
     */
    @Override
    public long getTime() {
        return androidMediaPlayer == null ? 0 : androidMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // Needs the player to exist, which holds from onCreate until releaseMediaPlayer clears it
        // in onDestroy.
        return androidMediaPlayer.getDuration();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Starts or pauses the player and keeps the controller's play/pause button in step with
        // it. The receiver, the control adapter and directPlay all use it.
        if (playWhenReady) {
            androidMediaPlayer.start();
            mediaController.updatePausePlay(true);
        } else {
            androidMediaPlayer.pause();
            mediaController.updatePausePlay(false);
        }
    }

    @Override
    public boolean isPlaying() {
        return androidMediaPlayer.isPlaying();
    }

    @Override
    public boolean isEnded() {
        // Only the COMPLETED state counts as ended. Restarting through the control adapter's start
        // resets the player and clears that state.
        return androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_COMPLETED;
    }

    @Override
    public Bitmap getScreenShot() {
        // Captures the frame currently shown in the TextureView as a bitmap.
        return textureView.getBitmap();
    }

    /**
     * Hides the controller after seeking; the adapter's seekTo leaves the controller as it is.
     */
    public void seekTo(int milliseconds) {
        androidMediaPlayer.seekTo(milliseconds);
        mediaController.hide();
    }

    @Override
    public boolean getVideoLocked() {
        return mediaController == null ? false : mediaController.isLocked();
    }

    /**
     * Control adapter handed to the controller in onPrepared. Most methods check the player for
     * null and answer 0 or false once it has been released.
     */
    private android.widget.MediaController.MediaPlayerControl mediaPlayerControl = new android.widget.MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            // After completion, start rebuilds the player: position 0, reset, autoPlay true, then
            // retry sets the source and prepares. onPrepared then starts playback from the
            // beginning.
            if (androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_COMPLETED) {
                Logger.d(TAG, "播放完成，从头开始初始化");
                currentPosition = 0;
                androidMediaPlayer.reset();
                autoPlay = true;
                retry();
            } else {
                setPlayWhenReady(true);
            }
            if (playerListener != null) {
                playerListener.playPauseClicked(true);
            }
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
            if (playerListener != null) {
                playerListener.playPauseClicked(false);
            }
        }

        @Override
        public int getDuration() {
            return androidMediaPlayer != null ? (int) androidMediaPlayer.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            if (androidMediaPlayer != null) {
                // Returns the full duration once completed, so the progress bar stays at the end.
                if (androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_COMPLETED) {
                    return (int) androidMediaPlayer.getDuration();
                }
                return (int) androidMediaPlayer.getCurrentPosition();
            } else {
                return 0;
            }
        }

        @Override
        public void seekTo(int i) {
            if (androidMediaPlayer != null) {
                androidMediaPlayer.seekTo(i);
            }
        }

        @Override
        public boolean isPlaying() {
            return androidMediaPlayer != null && androidMediaPlayer.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return bufferPercent;
        }

        @Override
        public boolean canPause() {
            // Pausing is allowed only in the STARTED, PAUSED or COMPLETED states.
            return androidMediaPlayer != null && (androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_STARTED ||
                    androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_PAUSED ||
                    androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_COMPLETED);
        }

        @Override
        public boolean canSeekBackward() {
            // Seeking in either direction is refused while a seek is still pending.
            return androidMediaPlayer != null && !androidMediaPlayer.isSeeking();
        }

        @Override
        public boolean canSeekForward() {
            return androidMediaPlayer != null && !androidMediaPlayer.isSeeking();
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };

    /**
     * Short form of the factory: not silent, and the lock control is shown.
     */
    public static MediaPlayerFragment newInstance(boolean autoPlay, int timeInSec, int durationInSec, long size, String videoName, String videoPath, String thumbnail, boolean canSave, int heartNum, String notifyUrl) {
        return newInstance(false, autoPlay, timeInSec, durationInSec, size, videoName, videoPath, thumbnail, canSave, heartNum, notifyUrl, true);
    }

    /**
     * Stores every option under the keys onCreate reads. timeInSec and durationInSec are seconds,
     * and the thumbnail is stored only when non-empty.
     */
    public static MediaPlayerFragment newInstance(boolean isSilent, boolean autoPlay, int timeInSec, int durationInSec, long size, String videoName, String videoPath, String thumbnail, boolean canSave, int heartNum, String notifyUrl, boolean showLock) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle args = new Bundle();
        args.putBoolean("mute_play", isSilent);
        args.putBoolean("autoPlay", autoPlay);
        args.putInt("seekTime", timeInSec);
        args.putString("title", videoName);
        args.putString("uri", videoPath);
        if (!TextUtils.isEmpty(thumbnail)) {
            args.putString("thumbnail", thumbnail);
        }
        args.putInt("duration", durationInSec);
        args.putLong("size", size);
        args.putBoolean("canSave", canSave);
        args.putInt("heartNum", heartNum);
        args.putString("notifyUrl", notifyUrl);
        args.putBoolean("showLock", showLock);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Test factory with autoplay on and hearts hidden (heartNum -1). isTest makes setDataSource
     * use the URI directly and puts the controller into test mode.
     */
    public static MediaPlayerFragment newInstance(String videoName, String videoPath, boolean isTest) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle args = new Bundle();
        args.putBoolean("autoPlay", true);
        args.putString("title", videoName);
        args.putString("uri", videoPath);
        args.putBoolean("isTest", isTest);
        args.putInt("heartNum", -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires arguments from a newInstance factory, with "uri" present for Uri.parse.
        autoPlay = args.getBoolean("autoPlay");
        mute_play = args.getBoolean("mute_play");
        title = args.getString("title");
        uri = Uri.parse(args.getString("uri"));
        thumbnail = args.getString("thumbnail");
        // Converts seconds to milliseconds: a seekTime of 90 becomes 90000.
        currentPosition = args.getInt("seekTime", 0) * 1000;
        duration = args.getInt("duration", 0);
        heartNum = args.getInt("heartNum", -1);
        totalLength = args.getLong("size",0);
        canSave = args.getBoolean("canSave");
        isTest = args.getBoolean("isTest");
        showLock = args.getBoolean("showLock");
        // The player exists before the view so the receiver and lifecycle methods can query it. It
        // gets a data source only once the surface is available.
        androidMediaPlayer = new AndroidMediaPlayer(AudioManager.STREAM_MUSIC, callback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver covers the whole fragment
        // lifetime.
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        videoFrame = (AspectRatioFrameLayout) view.findViewById(R.id.surface_layout);
        textureView = (TextureView) view.findViewById(R.id.texture_view);
        muteView = view.findViewById(R.id.ic_mute);
        mediaController = (MediaController) view.findViewById(R.id.media_controller);
        errorLayout = view.findViewById(R.id.retry_layout);
        flNoWifiHint = view.findViewById(R.id.fl_noWiFi_hint);
        tvVideoInfo = (TextView) view.findViewById(R.id.tv_video_info);

        heartLayout = (RelativeLayout) view.findViewById(R.id.heart_layout);
        heartImgOne = (ImageView) view.findViewById(R.id.heart_img_one);
        heartImgTwo = (ImageView) view.findViewById(R.id.heart_img_two);
        heartImgThree = (ImageView) view.findViewById(R.id.heart_img_three);
        // -1 hides the hearts. Any other value colors them and schedules the guide.
        if (-1 == heartNum){
            heartLayout.setVisibility(View.GONE);
        }else {
            heartLayout.setVisibility(View.VISIBLE);
            changeHeartImg(heartNum);
            showGuide(view);
        }

        // "Continue" hides the mobile-data hint and resumes or prepares through directPlay. "Exit"
        // finishes the host activity.
        view.findViewById(R.id.tv_continue_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directPlay();
            }
        });
        view.findViewById(R.id.tv_exit_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.connect_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerListener != null) {
                    playerListener.onConnectKefu();
                }
            }
        });
        // onError has already reset the player, so retry can set the source and prepare again.
        view.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerListener != null) {
                    playerListener.onRetry();
                }
                retry();
            }
        });
        saveBtn = (TextView) view.findViewById(R.id.save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        if (isTest) {
            mediaController.setTest();
        }
        mediaController.setShowLock(showLock);
        mediaController.setActivity(getActivity());
        mediaController.setNavigationOnClickListener(navigationListener);
        mediaController.setFullScreenViewOnClickListener(fullScreenListener);
        mediaController.setTitle(title);
        // A thumbnail is shown up front only when playback will not start by itself after prepare,
        // which happens when neither mute_play nor autoPlay is set.
        if (!mute_play && !autoPlay && !TextUtils.isEmpty(thumbnail)) {
            mediaController.setThumbnail(thumbnail);
        }
        mediaController.setVisibilityListener(new MediaController.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visibility) {
                if (canSave) {
                    saveBtn.setVisibility(visibility ? View.VISIBLE : View.GONE);
                }
            }
        });
        // The surface listener is attached after every view it touches has been looked up, since
        // it can fire as soon as the texture exists.
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        layout_2 = view;
    }

    /**
     * Expects an idle player, as left by the reset in onError or in the adapter's start, and shows
     * buffering until onPrepared.
     */
    private void retry() {
        Logger.d(TAG, "retry");
        errorLayout.setVisibility(View.GONE);
        mediaController.hide();
        setDataSource();
        mediaController.showBuffering(true);
        androidMediaPlayer.prepareAsync();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        // Only a STARTED player is paused here and flagged for resumption; the position is saved
        // in case the surface is destroyed next.
        if (androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_STARTED) {
            currentPosition = (int) androidMediaPlayer.getCurrentPosition();
            androidMediaPlayer.pause();
            isPlayWhenPause = true;
        } else {
            isPlayWhenPause = false;
        }
        Logger.d(TAG, "onPause, isPlayWhenPause==" + isPlayWhenPause);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        isPaused = false;
        // Resumes only a PAUSED player that was playing at onPause. If the surface was destroyed
        // in between, the player was reset and is no longer PAUSED, so onSurfaceTextureAvailable
        // takes over through autoPlay instead.
        if (androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_PAUSED && isPlayWhenPause == true) {
            Logger.d(TAG, "暂停状态，isPlayWhenPause==true，继续播放");
            androidMediaPlayer.start();
            mediaController.show(3000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player first, then unregisters the receiver that onCreate registered.
        releaseMediaPlayer();
        getContext().unregisterReceiver(receiver);
    }

    private void setDataSource() {
        // Remote, non-test URIs play through the proxy's URL for them. Local files and test mode
        // use the URI string directly.
        if (!Util.isLocalFileUri(uri) && !isTest) {
            proxy = VideoProxy.getProxy(getActivity());
            String proxyUrl = proxy.getProxyUrl(uri.toString());
            androidMediaPlayer.setDataSource(proxyUrl);
        } else {
            androidMediaPlayer.setDataSource(uri.toString());
        }
    }

    private void releaseMediaPlayer() {
        // Detaches the surface, releases the player, then clears the field, so getTime returns 0
        // and the receiver returns early afterwards.
        if (androidMediaPlayer != null) {
            androidMediaPlayer.setSurface(null);
            androidMediaPlayer.release();
            androidMediaPlayer = null;
        }
    }

    /**
     * Turns on autoplay. A player that is already prepared, paused or completed starts at once;
     * otherwise onPrepared picks up the flag.
     */
    public void setAutoPlay() {
        Logger.v(TAG, "setAutoPlay");
        autoPlay = true;
        if (androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_PREPARED ||
                androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_PAUSED ||
                androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_COMPLETED) {
            startVideoPlayback();
        }
    }

    /**
     * Clears mute_play, so startVideoPlayback no longer starts playback on that flag alone, and
     * restores full volume.
     */
    public void stopMute() {
        mute_play = false;
        muteView.setVisibility(View.GONE);
        androidMediaPlayer.setVolume(1,1);
    }

    private void startVideoPlayback() {
        Logger.v(TAG, "startVideoPlayback");
        // While the fragment is paused there is no seek and no start, and onResume restarts only a
        // PAUSED player.
        if (isPaused) return;
        // Seeks before starting so playback begins at the saved position; 0 means start from the
        // beginning.
        if (currentPosition > 0) {
            androidMediaPlayer.seekTo(currentPosition);
        }
        // Silent playback starts even when autoPlay is false.
        if (autoPlay || mute_play) {
            mediaController.hide();
            mediaController.hideThumb();
            Logger.v(TAG, "start");
            androidMediaPlayer.start();
        }
    }

    private void directPlay() {
        showNoWiFiHint(false);
        mediaController.hideThumb();
        // A PAUSED player resumes. An INITIALIZED or STOPPED player, which is how it is held
        // behind the hint, is prepared, and onPrepared decides whether to start it. Other states
        // only lose the hint.
        if (androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_PAUSED) {
            setPlayWhenReady(true);
        } else if (androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_INITIALIZED || androidMediaPlayer.getState() == AndroidMediaPlayer.State.STATE_STOPPED) {
            mediaController.showBuffering(true);
            androidMediaPlayer.prepareAsync();
        }
    }

    private void showNoWiFiHint(boolean shouldShow) {
        if (shouldShow) {
            flNoWifiHint.setVisibility(View.VISIBLE);
            updateVideoInfo();
        } else {
            flNoWifiHint.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false only for a remote URI on a network other than Wi-Fi, which is the one case
     * that shows the hint.
     */
    private static boolean shouldDirectPlay(Context context, Uri uri) {
        return "WIFI".equals(Utils.getNetworkType(context)) || Util.isLocalFileUri(uri) ||
                !NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * Builds the size part and the duration part, joined by " | " when both are positive; a
     * duration of 125 is formatted from 125000 ms. INVISIBLE keeps the text's layout space when
     * there is nothing to show.
     */
    private void updateVideoInfo() {
        StringBuilder info = new StringBuilder();
        if (totalLength > 0) {
            info.append("视频流量 约");
            info.append(Utils.formatLengthString(totalLength));
        }
        if (duration > 0) {
            if (totalLength > 0) {
                info.append(" | ");
            }
            info.append("视频时长 ");
            info.append(Utils.stringForTime(duration * 1000));
        }
        if (info.length() > 0) {
            tvVideoInfo.setText(info.toString());
            tvVideoInfo.setVisibility(View.VISIBLE);
        } else {
            tvVideoInfo.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * On the io scheduler, copies the file at the URI's path into the public Movies directory and
     * broadcasts a media scan for it. A toast then reports the result on the main thread. It
     * returns false when the directory can't be created, and a thrown exception reaches onError.
     */
    private void save() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File src = new File(uri.getPath());
                // Appends ".mp4" to the source name as it is, so "abc" becomes "abc.mp4".
                String srcName = src.getName() + ".mp4";
                File dstFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                if (!dstFile.exists() && !dstFile.mkdirs()) {
                    return false;
                }
                FileUtil.copyFile(src, dstFile, srcName);
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + dstFile.getAbsolutePath() + File.separator + srcName)));
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                com.jalrorix.util.Utils.toast(getActivity(), value ? "保存成功" : "保存失败");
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


    /**
     * Marks the first n hearts as selected for n from 0 to 3; any other value leaves the
     * backgrounds unchanged.
     */
    public void changeHeartImg(int heartNum) {
        switch (heartNum){
            case 0:
                heartImgOne.setBackgroundResource(R.drawable.ic_heart_normal);
                heartImgTwo.setBackgroundResource(R.drawable.ic_heart_normal);
                heartImgThree.setBackgroundResource(R.drawable.ic_heart_normal);
                break;
            case 1:
                heartImgOne.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImgTwo.setBackgroundResource(R.drawable.ic_heart_normal);
                heartImgThree.setBackgroundResource(R.drawable.ic_heart_normal);
                break;
            case 2:
                heartImgOne.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImgTwo.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImgThree.setBackgroundResource(R.drawable.ic_heart_normal);
                break;
            case 3:
                heartImgOne.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImgTwo.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImgThree.setBackgroundResource(R.drawable.ic_heart_selected);
                break;
        }
    }

    private void showGuide(View view) {
        // Reads how many times the guide has been shown, defaulting to 0.
        guideNum = PreferenceUtil.get(getActivity()).getSP(GUIDE).getInt(HEART_GUIDE, 0);
        if (guideNum > 2) return;
        final TextView tvGuide = (TextView) view.findViewById(R.id.tv_guide);
        // The guide appears 3 seconds after the view is set up and pulses. After another 3 seconds
        // it hides, and the incremented count is saved.
        tvGuide.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvGuide.setVisibility(View.VISIBLE);
                startAnim(tvGuide);
                Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        tvGuide.setVisibility(View.GONE);
                        guideNum++;
                        PreferenceUtil.get(getActivity()).getSP(GUIDE).edit().putInt(HEART_GUIDE, guideNum).apply();
                    }
                });
            }
        },3000);
    }

    private void startAnim(final View view) {
        // Scales from 1.0 to 1.05 and back over 1500 ms. A repeat count of 2 gives three pulses,
        // 4500 ms in total.
        ValueAnimator discretAnim = ValueAnimator.ofFloat(1.0f,1.05f,1.0f);
        discretAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();
                view.setScaleX(factor);
                view.setScaleY(factor);
            }
        });
        discretAnim.setRepeatCount(2);
        discretAnim.setDuration(1500);
        discretAnim.start();
    }

    @Override
    public void setProgressData(boolean[] progressData) {
        // Forwards to the controller, so it must be called after onViewCreated.
        mediaController.setProgressData(progressData);
    }
}
