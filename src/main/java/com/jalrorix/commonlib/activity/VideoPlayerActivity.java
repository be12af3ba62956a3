/*
 * Plays one video full screen in an ExoPlayerFragment, taking its source, start position and
 * tracking options from the launching Intent, and reports back what was watched. When a notify URL
 * is given, a Handler polls the player every 100 ms after a 1.5 s start delay and marks one
 * boolean slot for each second of media seen playing. The slot array is built once the player
 * reports a positive duration, and is seeded from saved intervals or from a share set by heartNum.
 * Back navigation returns the watched share and intervals as result extras. finish() saves the
 * position and intervals to preferences keyed by fixUriPart, and initVideoFragment and
 * initPlayTags read them back on the next launch.
 */
package com.jalrorix.commonlib.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer.lib.AbsPlayerFragment;
import com.google.android.exoplayer.lib.ExoPlayerFragment;
import com.google.android.exoplayer.lib.PlayProgressListener;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.wangxiao.R;

import java.util.HashMap;

@Route(path = "/jalrorixWangXiao/openVideoPlayer")
public class VideoPlayerActivity extends SimpleWebViewActivity implements Handler.Callback {
    private static final String TAG = "VideoPlayerActivity";

    /**
     * The only message the Handler uses; it drives the polling loop in handleMessage.
     */
    private static final int MSG_UPDATE = 0;
    /**
     * Base interval in ms: the first poll waits 1.5 times this (1500 ms), and later polls wait a
     * tenth of it (100 ms).
     */
    private static final int TIME_SPACE = 1000;
    /**
     * Set only by the player's bufferUpdate callback.
     */
    private boolean isBuffering = false;

    private Handler handler = new Handler(this);
    private long lastPlayTime = -1;
    private long lastPostTime;
    private String notifyUrl;
    /**
     * Stays -1 when the Intent has no heart_num. Any other value turns on stage reporting,
     * progress bar data and saving of intervals, while only 1, 2 and 3 select a prefill threshold.
     */
    private int heartNum;
    private AudioManager mAm;

    /**
     * On a permanent focus loss the focus request is released; other focus changes are only
     * logged.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "audio focus change: " + focusChange);
            //当前的音频焦点丧失
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                abandonFocus();
            }
        }
    };

    /**
     * Receives stage 1, 2 or 3 from handleMessage once completeness reaches each threshold.
     */
    private PlayProgressListener playProgressListener = new PlayProgressListener() {
        @Override
        public void playProgress(int num) {
        }
    };

    /**
     * Asks for long-term focus on the music stream; returns true only when the result equals 1,
     * the granted code.
     */
    private boolean requestFocus() {
        int ret = mAm.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.i(TAG, "requestFocus:" + ret);
        return ret == 1;
    }

    private int abandonFocus() {
        int ret = mAm.abandonAudioFocus(audioFocusChangeListener);
        Log.i(TAG, "abandonFocus:" + ret);
        return ret;
    }

    /**
     * Completeness thresholds, as fractions of watched slots: 27%, 54% and 80% mark stages 1, 2
     * and 3.
     */
    private static final float COMPLETE_PART_ONE = 0.27f;//27%
    private static final float COMPLETE_PART_TWO = 0.54f;
    private static final float COMPLETE_PART_THREE = 0.80f;

    /**
     * One flag per second of media, set to true once that second was seen playing. It stays null
     * until initPlayTags runs, which needs a notify URL and a positive duration.
     */
    private boolean[] playTags;
    private boolean autoPlay;
    private String url;
    private ExoPlayerFragment videoFragment;
    /**
     * Key for saved progress: the whole URL when it contains /api/app/video, otherwise only its
     * path, so URLs that differ only in host or query share one entry.
     */
    private String fixUriPart;
    /**
     * Duration from the Intent, 0 by default; formatPlayTags scales slot indexes by it times 1000.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the video plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mAm = (AudioManager) getSystemService(AUDIO_SERVICE);
        requestFocus();

        setOrientation(getIntent().getBooleanExtra("need_portrait", false));
        setContentView(R.layout.activity_video_play);
        boolean localfile = getIntent().getBooleanExtra("local_file", false);

        // With no connection and a remote video, an error dialog appears whose button ends the
        // activity with result 0; the setup below still runs.
        if (!NetworkUtil.isNetworkConnected(this) && !localfile) {
            showErrorDialog("当前无网络，请检查网络连接", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(0);
                    finish();
                }
            });
        }

        initVideoFragment();

        findViewById(R.id.video_fragment).setBackgroundColor(0xff000000);
    }

    /**
     * Reads the launch options, picks a start position, attaches the player fragment and starts
     * polling when a notify URL is present.
     */
    private void initVideoFragment() {
        Intent intent = getIntent();
        autoPlay = intent.getBooleanExtra("auto_play", false);
        intent.getBooleanExtra("can_save", false);
        int time = intent.getIntExtra("seek_time", 0);
        duration = intent.getIntExtra("duration", 0);
        long size = intent.getLongExtra("size", 0);
        String title = intent.getStringExtra("title");
        url = intent.getStringExtra("video_uri");
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/api/app/video")) {
                fixUriPart = url;
            } else {
                fixUriPart = Uri.parse(url).getPath();
            }
        }
        // Saved progress is used only when no seek_time was given. The stored value is divided by
        // 1000, so 95000 gives 95, and a time at or past duration restarts at 0. With duration
        // missing (0), playback therefore always starts at 0.
        if (time == 0 && !TextUtils.isEmpty(fixUriPart)) {
            HashMap<String, Double> map = PreferenceUtil.getVideoProgress(this);
            if (map != null && map.get(fixUriPart) != null) {
                time = (int) (map.get(fixUriPart) / 1000.);
            }
            if (time >= duration) {
                time = 0;
            }
        }
        heartNum = intent.getIntExtra("heart_num", -1);
        notifyUrl = intent.getStringExtra("notify_url");
        // Reuses a fragment already registered under this tag instead of building a new one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("video_fragment");
        if (fragment == null) {
            fragment = ExoPlayerFragment.newInstance(autoPlay, false, time, duration, size, title, Uri.parse(url), null, false, false);
        }
        videoFragment = (ExoPlayerFragment) fragment;
        videoFragment.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.video_fragment, fragment, "video_fragment").commit();
        // Polling runs only with a notify URL; onDestroy removes pending messages under the same
        // condition.
        if (!TextUtils.isEmpty(notifyUrl)) {
            handler.sendEmptyMessageDelayed(MSG_UPDATE, TIME_SPACE + TIME_SPACE / 2);
        }
        setPlayerListener();
    }

    /**
     * On each resume the player goes into full-screen state and its full-screen toggle is hidden.
     */
    protected void onResume() {
        super.onResume();
        if (videoFragment != null) {
            videoFragment.changeScreenState(true);
            videoFragment.setFullScreenViewVisibility(View.GONE);
        }
    }

    /**
     * Returns RESULT_OK with the success flag, the current time as a string, the notify URL,
     * completeness as a percent (30 of 120 slots gives 25.0) and the interval string from
     * formatPlayTags.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        intent.putExtra("result_state", videoFragment.isSuccess());
        intent.putExtra("result_duration", String.valueOf(videoFragment.getTime()));
        intent.putExtra("notify_url", notifyUrl);
        intent.putExtra("result_complete", getPlayCompleteness() * 100f);
        intent.putExtra("integrity", formatPlayTags());
        super.onBackPressed();
    }

    /**
     * Enter and D-pad center toggle play and pause while the controller is shown, and otherwise
     * only reveal it; these keys are consumed even when there is no fragment.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {

            if (videoFragment != null) {
                if (videoFragment.getSimpleExoPlayerView().getController().isVisible()) {
                    if (videoFragment.isPlaying()) {
                        videoFragment.setPlayWhenReady(false);
                    } else {
                        videoFragment.setPlayWhenReady(true);
                    }
                } else {
                    videoFragment.getSimpleExoPlayerView().getController().show();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hooks the player callbacks: buffering state is recorded, completion finishes the activity,
     * and the first positive duration builds the slot array.
     */
    private void setPlayerListener() {
        videoFragment.setPlayerListener(new AbsPlayerFragment.PlayerListener() {
            @Override
            public void playPauseClicked(boolean isPlaying) {
                Logger.i(TAG, "playPauseClicked: play=" + isPlaying);
            }

            @Override
            public void bufferUpdate(boolean isBuffering) {
                VideoPlayerActivity.this.isBuffering = isBuffering;
                Logger.i(TAG, "bufferUpdate: " + isBuffering);
            }

            @Override
            public void playCompleted() {
                finish();
            }

            @Override
            public void ready(long duration) {
                // Slots are built only once, and only with a notify URL, because the polling that
                // fills them runs only then.
                if (duration <= 0 || playTagsInit() || TextUtils.isEmpty(notifyUrl)) {
                    return;
                }
                initPlayTags(duration);
            }

            @Override
            public void onConnectKefu() {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void playError(Exception error) {

            }

            @Override
            public void sendMobClick() {

            }
        });
    }

    /**
     * Each poll marks the slot for the current second while playing, reports the completeness
     * stage when heartNum is set, and schedules the next poll 100 ms later. The loop stops once
     * the fragment is null or the activity is finishing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE:
                if (videoFragment == null || isFinishing()) break;
                long now = videoFragment.getTime();
                long postTime = System.currentTimeMillis();
                if (postTime - lastPostTime > 10000) {
                    lastPostTime = postTime;
                }
                if (videoFragment.isPlaying() && playTagsInit()) {
                    // The time is treated as ms, so 12345 marks slot 12; indexes outside the array
                    // are ignored.
                    int index = (int) (now / 1000);
                    if (index >= 0 && index < playTags.length) {
                        playTags[index] = true;
                    }
                }

                if (-1 != heartNum) {
                    float playCompleteness = getPlayCompleteness();

                    // The bands are half-open, so 0.6 falls in [0.54, 0.80) and reports stage 2,
                    // while anything below 0.27 reports nothing. The stage is sent again on every
                    // poll.
                    if (playCompleteness >= COMPLETE_PART_ONE && playCompleteness < COMPLETE_PART_TWO) {
                        if (playProgressListener != null) {
                            playProgressListener.playProgress(1);
                        }

                    } else if (playCompleteness >= COMPLETE_PART_TWO && playCompleteness < COMPLETE_PART_THREE) {
                        if (playProgressListener != null) {
                            playProgressListener.playProgress(2);
                        }

                    } else if (playCompleteness >= COMPLETE_PART_THREE) {

                        if (playProgressListener != null) {
                            playProgressListener.playProgress(3);
                        }
                    }
                }

                lastPlayTime = now;
                handler.sendEmptyMessageDelayed(MSG_UPDATE, TIME_SPACE / 10);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean playTagsInit() {
        return playTags != null && playTags.length > 0;
    }

    /**
     * 获取已播放片段占全部片段的比例
     */
    private float getPlayCompleteness() {
        // Returns 0 before the slot array exists; otherwise watched slots over all slots, so 45 of
        // 150 gives 0.3.
        if (playTagsInit()) {
            int count = 0;
            for (boolean playTag : playTags) {
                if (playTag) {
                    count++;
                }
            }
            return count * 1.0f / playTags.length;
        }
        return 0f;
    }


    /**
     * 获取应该播放完点的百分比
     */
    private float getHasPlayTagsPercent() {
        // Maps heartNum 1, 2 and 3 to their thresholds; -1 and any other value give 0, so no slots
        // are prefilled.
        switch (heartNum) {
            case 1:
                return COMPLETE_PART_ONE;
            case 2:
                return COMPLETE_PART_TWO;
            case 3:
                return COMPLETE_PART_THREE;
        }
        return 0f;
    }

    /**
     * Encodes runs of watched slots as (startMs,endMs), scaling each index by
     * duration*1000/length. For example, duration 120 with 120 slots and slots 10 to 19 watched
     * gives (10000,19000); the end is the start of the run's last slot. Returns an empty string
     * when the array is missing or nothing was watched.
     */
    private String formatPlayTags() {
        if (playTags == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int start = -1;
        for (int i = 0; i < playTags.length; i++) {
            // A run starts at a true slot whose predecessor is false or absent, and ends at a true
            // slot whose successor is false or absent; a one-slot run meets both tests in the same
            // pass.
            if (playTags[i] && (i == 0 || !playTags[i - 1])) {
                start = i;
            }
            if (playTags[i] && (i == playTags.length - 1 || !playTags[i + 1])) {
                if (start != -1 && i != -1) {
                    builder.append('(');
                    builder.append(duration * 1000L * start / playTags.length);
                    builder.append(',');
                    builder.append(duration * 1000L * i / playTags.length);
                    builder.append(')');
                    start = -1;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Builds ceil(dur/1000) slots, so 10500 ms gives 11, then restores saved intervals or prefills
     * by heartNum.
     */
    private void initPlayTags(long dur) {
        int length = (int) (dur / 1000);
        long parts = dur % 1000;
        if (parts != 0) {
            length += 1;
        }
        playTags = new boolean[length];
        HashMap<String, String> map = PreferenceUtil.getActualWatchProgress(this);
        if (map != null && !TextUtils.isEmpty(map.get(fixUriPart))) {
            // Splitting on parentheses and commas gives an empty string followed by start and end
            // for each pair. For example, (2000,5000)(8000,9000) gives "", 2000, 5000, "", 8000,
            // 9000, so each group of three holds its bounds at offsets 1 and 2. Any other count
            // restores nothing.
            String[] progress = map.get(fixUriPart).split("[(),]");
            if (progress.length % 3 == 0) {
                for (int i = 0; i < progress.length; i += 3) {
                    // Stored millisecond bounds map back to one-second slots as length * ms / dur;
                    // e.g. dur 10500 gives 11 slots, and (2000,5000) gives 2 and 5, shifted to 3
                    // and 6 below, marking slots 3 to 6.
                    int start = (int) (playTags.length * Long.parseLong(progress[i + 1]) / dur);
                    int end = (int) (playTags.length * Long.parseLong(progress[i + 2]) / dur);
                    if (parts != 0) {
                        start += 1;
                        end += 1;
                    }
                    // The end bound is inclusive and is clipped to the array.
                    for (int j = start; j <= end && j < playTags.length; j++) {
                        playTags[j] = true;
                    }
                }
            }
        } else {
            // With no saved intervals, the first length times percent slots count as watched; 120
            // slots with heartNum 2 gives 64.
            float percent = getHasPlayTagsPercent();
            for (int i = 0, n = (int) (length * percent); i < n; i++) {
                playTags[i] = true;
            }
        }
        // The slots go to the player's progress display only when heartNum is set.
        if (heartNum != -1) {
            videoFragment.setProgressData(playTags);
        }
    }

    /**
     * Saves the position, which initVideoFragment divides by 1000 on the next launch, and with
     * heartNum set also the interval string that initPlayTags parses, both keyed by fixUriPart.
     * Nothing is saved when the fragment does not exist.
     */
    @Override
    public void finish() {
        super.finish();
        if (videoFragment == null) {
            return;
        }
        if (!TextUtils.isEmpty(fixUriPart)) {
            HashMap<String, Double> map = PreferenceUtil.getVideoProgress(this);
            // A missing map is created so that the first saved video is still stored.
            if (map == null) {
                map = new HashMap<>();
            }
            map.put(fixUriPart, new Double(videoFragment.getTime()));
            PreferenceUtil.setVideoProgress(this, map);

            if (heartNum != -1) {
                HashMap<String, String> progress = PreferenceUtil.getActualWatchProgress(this);
                if (progress == null) {
                    progress = new HashMap<>();
                }
                progress.put(fixUriPart, formatPlayTags());
                PreferenceUtil.setActualWatchProgress(this, progress);
            }

        }
    }

    /**
     * Abandons audio focus whether or not the earlier request was granted.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(notifyUrl)) {
            handler.removeMessages(MSG_UPDATE);
        }
        abandonFocus();
    }

}
