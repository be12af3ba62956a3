package com.jalrorix.wangxiao;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.dialog.BaseNiceDialog;
import com.jalrorix.util.Logger;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.bean.PkResult;
import com.jalrorix.wangxiao.bean.Races;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Video;
import com.yqritc.scalablevideoview.ScalableVideoView;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import master.flame.danmaku.ui.widget.DanmakuView;
import org.reactivestreams.Subscription;

import skin.support.annotation.Skinable;

@Skinable
@Route(path = "/jalrorixWangXiao/openClass")
public class WangXiaoActivity extends BaseActivity {
    private static final String TAG = "WangXiaoActivity";
    /**
     * Key under which the support FragmentActivity saves its fragments; onCreate clears it.
     */
    private static final String FRAGMENTS_TAG = "android:support:fragments";

    public static final String STAGE_YUXI = "课前预习";
    public static final String STAGE_ZUOYE = "布置作业";
    public static final String STAGE_PREPARE = "课程准备中";
    public static final String STAGE_VIDEO = "视频授课";
    public static final String STAGE_VIDEO_REST = "课间休息";
    public static final String STAGE_KEHOU = "回放制作中";
    public static final String STAGE_SAVING = "数据保存中";
    public static final String STAGE_FANPAI = "学员翻牌中";
    public static final String STAGE_FANPAI_ING = "学员翻牌结果";
    public static final String STAGE_FANPAI_DONE = "分组结果公示";
    public static final String STAGE_HONGBAO = "抢红包准备";
    public static final String STAGE_HONGBAO_ING = "抢红包中";
    public static final String STAGE_HONGBAO_RESULT = "抢红包结果";
    public static final String STAGE_INTERUPT = "中断答题中";
    public static final String STAGE_INTERUPT_RESULT = "中断答题结果公示";
    public static final String STAGE_REST = "暂停";
    public static final String STAGE_PAUSE = "暂停中";

    private static final int MSG_PING_TIMEOUT = 101;
    private static final int MSG_INIT = 102;
    private static final int MSG_BACK_PRESS = 104;
    private static final int MSG_HIDE_TIPS = 105;
    private static final int MSG_HIDE_SCORE_EXPLAIN = 106;
    private static final int MSG_RECONNECT = 107;
    private static final int MSG_NET_TRAFFIC = 108;
    private static final int MSG_FINISH = 109;
    private static final int MSG_REMOVE_LOADING = 111;
    private static final int MSG_HIDE_STAGE_TIP = 112;
    private static final int MSG_LONG_CLICK_START = 200;
    private static final int MSG_LONG_CLICK_EVENT = 201;
    /**
     * Pings go out every 10 s. The pong timeout is 30 s, which is three ping intervals.
     */
    private static final long PING_INTERVAL = 1000 * 10;
    private static final long PONG_TIMEOUT = 1000 * 30;
    /**
     * In seconds. Callers multiply by 1000 for milliseconds.
     */
    private static final int SEEK_INTERVAL = 30;
    /**
     * Size of playTags, so at most 10000 progress samples can be tagged.
     */
    private static final int NUM_SAMPLE = 10000;
    /**
     * Index 0 holds the drawable for 1, up to index 9 for 10.
     */
    private static final int[] COUNT_DOWN_NUMBER = {
            R.drawable.wx_hongbao_count_down_1,
            R.drawable.wx_hongbao_count_down_2,
            R.drawable.wx_hongbao_count_down_3,
            R.drawable.wx_hongbao_count_down_4,
            R.drawable.wx_hongbao_count_down_5,
            R.drawable.wx_hongbao_count_down_6,
            R.drawable.wx_hongbao_count_down_7,
            R.drawable.wx_hongbao_count_down_8,
            R.drawable.wx_hongbao_count_down_9,
            R.drawable.wx_hongbao_count_down_10,
    };

    private int tabPosition;
    public void setTabPosition(int pos) {
        this.tabPosition = pos;
    }
    public int getTabPosition() {
        return tabPosition;
    }

    public Schedule getScheduleData() {
        return schedule;
    }
    List<PkResult> pkSummaryData;
    public List<PkResult> getPkSummaryData() {
        return pkSummaryData;
    }

    private Schedule schedule;
    private boolean hasSchedule;
    private boolean isKeyPressed;
    private long reconnectDelayTime;
    private long lastTotalBytes;
    private int netSpeed;
    private ImageView mainBgView;
    private ImageView loadingBgView;
    private ScalableVideoView vv_loading;
    private ViewGroup imLayout;
    private ViewGroup questionsClassmatesLayout;
    private TextView tipsView;
    private TextView stageTipsView;
    public ViewStub exercise_analyse_frame;
    private ViewGroup liveLayout;
    private ViewGroup cameraLayout;
    private View contentForground;
    private ViewGroup contentLayout;
    private TextView classCodeView;
    private TextView tvScoreExplain;
    private CameraFragment cameraFragment;
    private TvPlayFragment tvPlayFragment;
    private BaseFragment fullscreenFragment;
    private PageAdapter tabAdapter;
    private VideoFragment videoFragment;
    private View stageControlLayout;
    private ImageView stagePlayBtn;
    private ImageView stageFFBtn;
    private ImageView stageFRBtn;
    private boolean shouldFullscreen;
    private boolean isTrial;
    private long changeLineTime;
    private Subscription preloadDisposable;
    private long keyEventTime;
    private int seekSeconds;
    private BaseFragment liveFragment;
    private MainFragment mainFragment;
    private int errorTimes;
    private int fixTimes;
    private Disposable submitDisposable;
    private Disposable pingDisposable;
    private Disposable mDisposable;
    private int pongReceived;
    boolean timeChecked;
    public long userPresent;
    public long focus;
    private boolean[] playTags = new boolean[NUM_SAMPLE];
    JsonArray exercises = new JsonArray();
    public boolean useSysCache;
    private boolean isBackPressed;//返回键是否被按下
    boolean isConnected;
    boolean isConnectSuccess = false;
    private boolean allowStageFallback = true;

    private InteruptResultBaseHelper interuptResultHelper;
    private long leftInterruptTime;

    /**
     * race_state takes these values. RACE_STATE_ALL_RESULT is private, unlike the others.
     */
    public static final int RACE_STATE_NONE = 0;          //未开始
    public static final int RACE_STATE_PREPARE = 1;       //比赛准备中
    public static final int RACE_STATE_RACING = 2;        //比赛中
    public static final int RACE_STATE_RESULT = 3;        //抢红包结算
    private static final int RACE_STATE_ALL_RESULT = 4;    //抢红包总结算

    private boolean showTipsLater;
    private boolean needInitStage;

    private int raceCountdown;
    private long raceDelay;
    private ImageView ivCountDown;
    private FrameLayout viewCountDownLayout;

    public static final int MODE_PORTRAIT = 0;
    public static final int MODE_LANDSCRAPE = 1;
    public static final int MODE_FULLSCREEN = 2;

    private ViewGroup rootLayout;
    private ViewGroup userSelectLayout;
    private ViewGroup evaluateLayout;

    private boolean isPlaying;//正在播放的stage
    private int playSamples;//当前播放进度的采样次数
    private boolean mCanShowGuide;//新用户引导

    private boolean isShareBitmapBuild;//分享截图是否制作了

    private boolean isUserSelectShow = false;
    private boolean isFirstTime;

    private ChangeLineHelper changeLineHelper;

    private List<JsonObject> flowerInfoList = new ArrayList<>();
    /**
     * -1 means no race has been selected yet.
     */
    private int currentRaceIndex = -1;
    private int race_state = RACE_STATE_NONE;
    private Races.Result[] raceResults;
    private long raceTimestamp;//比赛时间

    public boolean isSubmitExercise;
    private boolean needUploadLog;
    private boolean isPassedInterruptResult;

    private BaseNiceDialog baseNiceDialog;
    public boolean hasGetAccess;
    private SelectUserFragment selectUserFragment;
    private QuestionsClassmatesFragment questionsClassmatesFragment;
    private MainImFragment mainImFragment;
    private long delayTime;
    private long first_video_start;
    private Video first_video;
    private View tabLayout;
    private TextView delayText;
    private Races races;
    private String submit_result;

    private Runnable unLockScreenRunnable = new Runnable() {
        @Override
        public void run() {
            // While fullscreen is forced, the screen stays locked.
            if (!isForceFullScreen()) {
                lockScreen(false);
            }
        }
    };

    // Shows the next queued flower message in the IM list and as danmu
    private Runnable flowerRunnable = new Runnable() {
        @Override
        public void run() {
            // The head entry is removed before room and users are checked. A message whose room or
            // user is unknown is discarded, and handleFlowerDelay is not reached for it.
            if (flowerInfoList.size() > 0) {
                JsonObject object = flowerInfoList.get(0);
                flowerInfoList.remove(0);
                long targetUserId = object.get("target_user_id").getAsLong();
                long fromUserId = object.get("from_user_id").getAsLong();
                int count = object.get("count").getAsInt();
                if (room == null) {
                    return;
                }
                Room.User targetUser = room.getUser(targetUserId);
                Room.User fromUser = room.getUser(fromUserId);
                if (targetUser == null || fromUser == null) {
                    return;
                }
                addFlowerMsgForIm(targetUser, fromUser, count);
                showDanmuOnFlower(targetUser, fromUser, count);
                handleFlowerDelay();
            }
        }
    };

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // The system cache is used only on OTT and never for school instructors.
        useSysCache = isOtt && !isSchoolInstructor;

        ws_url = intent.getStringExtra("ws_url");
        race_url = intent.getStringExtra("race_url");
        PreferenceUtil.setSharePref(this, "wx_ws_url", ws_url);
        // A start_at that parses to 0 falls back to the current time, so start_time is never 0.
        long st = Utils.parseTimeString2(intent.getStringExtra("start_at"));
        start_time = st == 0 ? System.currentTimeMillis() : st;
        im_group_id = intent.getStringExtra("im_group_id");
        String urls = intent.getStringExtra("http_urls");
        isTrial = intent.getBooleanExtra("is_trial", false);
        // Any key missing from http_urls throws and stops the puts that follow, while earlier puts
        // stay. The error is only logged, so the activity continues with a partial map.
        try {
            JsonObject object = new JsonParser().parse(urls).getAsJsonObject();
            http_urls.put("pk_info", object.get("pk_info").getAsString());
            http_urls.put("class_score", object.get("class_score").getAsString());
            http_urls.put("exercises_review", object.get("exercises_review").getAsString());
            http_urls.put("next_lesson", object.get("next_lesson").getAsString());
            http_urls.put("exercise", object.get("exercise").getAsString());
            http_urls.put("survey", object.get("survey").getAsString());
            http_urls.put("reward_task", object.get("reward_task").getAsString());
            // submit_result is read only for playback. Because it comes last, its absence does not
            // lose the other urls.
            if (playback) {
                submit_result = object.get("submit_result").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("解析http_urls出错:" + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate stops the fragment manager from
        // restoring old fragments after process recreation, so the fragments built during init are
        // the only ones. Doing it after super.onCreate would have no effect.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setDarkStatusIcon(true);
        setContentView(R.layout.activity_wang_xiao);

        mainBgView = (ImageView) findViewById(R.id.main_bg);
        liveLayout = (ViewGroup) findViewById(R.id.live_frame);
        contentLayout = (ViewGroup) findViewById(R.id.content_layout);
        cameraLayout = (ViewGroup) findViewById(R.id.camera_frame);
        imLayout = (ViewGroup) findViewById(R.id.im_frame);
        questionsClassmatesLayout = (ViewGroup) findViewById(R.id.questions_classmates_frame);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        userSelectLayout = (ViewGroup) findViewById(R.id.user_select_frame);
        // The danmu view is inflated and bound only on custom pads or when fullscreen is not
        // forced. Otherwise DanMuHelper has no view bound by this method.
        if (isCustompad || !forceFullscreen) {
            DanmakuView mDanmuView = (DanmakuView) ((ViewStub) findViewById(R.id.vs_danmu)).inflate();
            DanMuHelper.getInstance().bind(mDanmuView);
        }
        tipsView = (TextView) findViewById(R.id.tips_text);
        stageTipsView = (TextView) findViewById(R.id.stage_tips);
        classCodeView = (TextView) findViewById(R.id.class_code);
        tvScoreExplain = (TextView) findViewById(R.id.tvScoreExplain);
        changeLineHelper = new ChangeLineHelper(this);

        exercise_analyse_frame = (ViewStub) findViewById(R.id.exercise_analyse_frame);
        ViewStub interuptResultStub = (ViewStub) findViewById(R.id.interrupt_result_frame);
        // School instructors always get 2. Everyone else gets 0 or 1 with equal chance. The value
        // is fixed for the life of the helper.
        int result = 2;
        if (!isSchoolInstructor) {
            Random random = new Random();
            result = random.nextInt(2);
        }
        interuptResultHelper = new InteruptResultBaseHelper(this, interuptResultStub, result);

        log(">>>>>网校进入");
        init();
        playWelcome();
        printNetSpeed();
    }

    private void init() {
        shouldFullscreen = true;
        addWxLoading();
        initDebug();
        initControl();
        // changeLayout runs before the init message is queued, so the layout matches the
        // orientation when MSG_INIT is handled 200 ms later.
        changeLayout(isPortrait());
        sendInitMessage(1, 200);
    }

    private void initControl() {
        contentForground = findViewById(R.id.content_forground);
        stageControlLayout = findViewById(R.id.stage_control_layout);
        stagePlayBtn = (ImageView) findViewById(R.id.stage_play_btn);
        stageFFBtn = (ImageView) findViewById(R.id.stage_ff_btn);
        stageFRBtn = (ImageView) findViewById(R.id.stage_fr_btn);

        stagePlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mainFragment != null) {
                    mainFragment.delayHide();
                }
                // Play/pause only acts in video or pause stages. When not playing, it resumes by
                // entering the stage after the current one.
                if (!isVideoOrPauseStage()) return;
                if (isPlaying) {
                    pauseStage();
                } else {
                    enterStage(currentStage.index + 1);
                }
            }
        });
        stageFFBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mainFragment != null) {
                    mainFragment.delayHide();
                }
                if (currentStage != null) {
                    if (isVideoStage()) {
                        // In video stages, forward seeks SEEK_INTERVAL seconds within the stage
                        // instead of changing stage.
                        enterStageWithTime(SEEK_INTERVAL * 1000L);
                        showStageTipsView(true, "+30S");
                    } else {
                        // With no students, forward from STAGE_YUXI jumps four stages. From
                        // STAGE_INTERUPT it skips the stage right after it. Every other non-video
                        // stage advances by one.
                        if (isCurrentStage(STAGE_YUXI) && noStudent()) {
                            enterStage(currentStage.index + 4);
                        } else if (isCurrentStage(STAGE_INTERUPT)) {
                            enterStage(currentStage.index + 2);
                        } else {
                            enterStage(currentStage.index + 1);
                        }
                    }
                }
            }
        });
        stageFRBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mainFragment != null) {
                    mainFragment.delayHide();
                }
                if (currentStage != null) {
                    if (isVideoStage()) {
                        enterStageWithTime(-SEEK_INTERVAL * 1000L);
                        showStageTipsView(false, "-30S");
                    } else if (isCurrentStage(STAGE_KEHOU)) {
                        enterStage(currentStage.index - 2);
                    } else {
                        enterStage(currentStage.index - 1);
                    }
                }
            }
        });
        stageFFBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isVideoStage()) {
                    // Any pending start message is removed first, so only one long-press sequence
                    // is queued. arg1 is 0 for forward and 1 for backward.
                    handler.removeMessages(MSG_LONG_CLICK_START);
                    Message msg = handler.obtainMessage(MSG_LONG_CLICK_START, 0, 0);
                    handler.sendMessage(msg);
                }
                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                return true;
            }
        });
        stageFRBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isVideoStage()) {
                    handler.removeMessages(MSG_LONG_CLICK_START);
                    Message msg = handler.obtainMessage(MSG_LONG_CLICK_START, 1, 0);
                    handler.sendMessage(msg);
                }
                return true;
            }
        });
        stageFFBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On remotes, DPAD_CENTER down and up are forwarded with the action in arg2 so the
                // handler can tell press from release. Returning false lets the normal click still
                // be delivered.
                if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    handler.removeMessages(MSG_LONG_CLICK_EVENT);
                    Message msg = handler.obtainMessage(MSG_LONG_CLICK_EVENT, 0, event.getAction());
                    handler.sendMessage(msg);
                }
                return false;
            }
        });
        stageFRBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    handler.removeMessages(MSG_LONG_CLICK_EVENT);
                    Message msg = handler.obtainMessage(MSG_LONG_CLICK_EVENT, 1, event.getAction());
                    handler.sendMessage(msg);
                }
                return false;
            }
        });
        contentForground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In STAGE_PREPARE and STAGE_KEHOU a tap toggles fullscreen. In every other stage
                // it shows or hides the control bar.
                if (isCurrentStage(STAGE_PREPARE) || isCurrentStage(STAGE_KEHOU)) {
                    changeFullscreen();
                } else {
                    toggleControlBar();
                }
            }
        });
    }

    private void enterStageWithTime(long seekTime) {
        long curtime = getCurrentTime();
        long runtime = curtime - currentStage.start_at;
        Logger.d("seekTime=" + seekTime + ", 当前场景 " + currentStage + " 已过去时间：" + runtime);
        // runtime is the time spent in the current stage, in milliseconds like seekTime. Example:
        // 50 s into a stage with a 60 s max_duration, +30 s gives 80 s ≥ 60 s, so play moves to
        // the start of the next stage instead of seeking past its end.
        if (seekTime > 0) {
            runtime += seekTime;
            if (runtime >= currentStage.max_duration) {
                enterStage(currentStage.index + 1);
            } else {
                enterStage(currentStage.index, runtime);
            }
        } else {
            // Seeking back from STAGE_INTERUPT_RESULT always jumps two stages back rather than
            // rewinding inside it.
            if (isCurrentStage(STAGE_INTERUPT_RESULT)) {
                enterStage(currentStage.index - 2);
            } else {
                runtime += seekTime;
                // Example: 20 s in, -30 s gives -10 s, so play goes to the previous stage from its
                // beginning, not 10 s before its end. If the previous stage is
                // STAGE_INTERUPT_RESULT or STAGE_PAUSE, it is skipped and play goes two stages
                // back.
                if (runtime < 0) {
                    Schedule.Stage stage = schedule.getStage(currentStage.index - 1);
                    if (stage != null && (STAGE_INTERUPT_RESULT.equals(stage.name) || STAGE_PAUSE.equals(stage.name))) {
                        enterStage(currentStage.index -2);
                    } else {
                        enterStage(currentStage.index - 1);
                    }
                } else {
                    enterStage(currentStage.index, runtime);
                }
            }
        }
    }

    /**
     * check travels in arg1 of MSG_INIT.
     */
    private void sendInitMessage(int check, long delay) {
        Message msg = handler.obtainMessage(MSG_INIT, check, 0);
        handler.sendMessageDelayed(msg, delay);
    }

}
