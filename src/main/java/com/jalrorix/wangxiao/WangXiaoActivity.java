/*
 * Runs one class session. A WebSocket feed (handleWsMessage, then handleJson) fills the schedule,
 * room and user state. stageChanged turns each stage into fragment swaps in the live, fullscreen
 * and video frames, along with music, camera and screen-mode changes. A Handler drives start-up in
 * three delayed steps, a 30 s message watchdog, backoff reconnects, tip hiding and key-driven
 * seeking. Stage and race timers call back onStageTimerTick/Finished and onRaceTimerTick/Finished,
 * and race data arrives over HTTP and long polling. Stage buttons never call stageChanged; they
 * send enter_stage requests and wait for a server message or timer expiry.
 */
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
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jalrorix.tools.LoadResourceUtil;
import com.jalrorix.tools.UploadLogUtil;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.wangxiao.api.ApiHandler;
import com.jalrorix.wangxiao.bean.ResponseData;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.yqritc.scalablevideoview.ScalableType;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import skin.support.widget.SkinCompatImageView;
import android.net.TrafficStats;
import com.google.gson.JsonElement;
import com.jalrorix.wangxiao.util.RxTimerUtil;
import com.transitionseverywhere.ChangeBounds;
import android.support.annotation.NonNull;
import com.jalrorix.wangxiao.event.WsErrorEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.wangxiao.bean.ExerciseCorrectRate;
import com.jalrorix.wangxiao.bean.Welcome;
import com.jalrorix.wangxiao.event.AbuseEvent;
import com.jalrorix.wangxiao.event.AsignGroupEvent;
import com.jalrorix.wangxiao.event.ExerciseCorrectRateEvent;
import com.jalrorix.wangxiao.event.FavorEvent;
import com.jalrorix.wangxiao.event.FinishExerciseEvent;
import com.jalrorix.wangxiao.event.HongBaoAccessEvent;
import com.jalrorix.wangxiao.event.HongBaoContentEvent;
import com.jalrorix.wangxiao.event.HongBaoResultEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.QueryUserStatusEvent;
import com.jalrorix.wangxiao.event.ReceiveFlowerEvent;
import com.jalrorix.wangxiao.event.RoomEvent;
import com.jalrorix.wangxiao.event.SendHongbaoEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;
import android.content.Context;
import com.jalrorix.commonlib.model.FriendResult;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.FileUtil;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.util.RetryWithTime;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import java.io.File;
import java.util.HashMap;
import org.reactivestreams.Subscriber;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import com.valletix.wangxiao_plugin.InteruptFragment;
import com.valletix.wangxiao_plugin.InteruptFragmentNew;
import com.jalrorix.wangxiao.event.ForceFullScreenEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import org.joor.Reflect;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import com.jalrorix.util.Spanny;
import com.jalrorix.videocache.VideoProxy;
import com.jalrorix.wangxiao.event.ChangeLineEvent;
import com.jalrorix.wangxiao.event.ChangePlayerEvent;
import com.jalrorix.wangxiao.event.PlayStateEvent;
import okhttp3.HttpUrl;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.graphics.Color;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.jalrorix.commonlib.dialog.ViewConvertListener;
import com.jalrorix.commonlib.dialog.ViewHolder;
import com.jalrorix.commonlib.view.emojicon.ImageSpanAlignCenter;
import com.jalrorix.commonlib.view.emojicon.TimSmileUtils;
import com.jalrorix.wangxiao.event.TriggerPrivateMessageEvent;
import com.tencent.qcloud.timchat.model.AtInfo;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.extra.Scale;
import java.math.BigDecimal;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import com.valletix.wangxiao_plugin.CompetitionFragment;
import com.valletix.wangxiao_plugin.CompetitionResultFragment;
import com.valletix.wangxiao_plugin.RaceExerciseFragment;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.util.ImageUtil;
import com.jalrorix.wangxiao.event.ControlBarEvent;
import com.jalrorix.wangxiao.event.LongpollEvent;
import com.jalrorix.wangxiao.event.OnKeyDownBackEvent;
import com.jalrorix.wangxiao.util.BitmapUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import okhttp3.ResponseBody;

/**
 * 课程直播页面
 */
@SuppressWarnings("unchecked")
@Skinable
@Route(path = "/jalrorixWangXiao/openClass")
public class WangXiaoActivity extends BaseActivity {
    private static final String TAG = "WangXiaoActivity";
    /**
     * Bundle key under which the support FragmentActivity keeps saved fragment state. onCreate
     * nulls this entry before super.onCreate, so no fragment is recreated from a saved state; each
     * one is built again as stage messages arrive.
     */
    private static final String FRAGMENTS_TAG = "android:support:fragments";

    /**
     * Stage names as they appear in Schedule.Stage.name. Much of the class compares against the
     * same Chinese literals directly rather than through these constants, so a changed value here
     * would not reach those comparisons.
     */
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

    /**
     * Handler "what" codes. handleMessage switches on the bare numbers (101, 102, 104 and so on),
     * and several senders use the numbers too. The constants and those literals must stay equal.
     */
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
    /**
     * For MSG_LONG_CLICK_START, arg1 is 0 for forward and 1 for back. For MSG_LONG_CLICK_EVENT,
     * arg1 is the same direction and arg2 is the KeyEvent action: a down adds 3 s, and any other
     * action commits the seek.
     */
    private static final int MSG_LONG_CLICK_START = 200;
    private static final int MSG_LONG_CLICK_EVENT = 201;
    /**
     * 10 s and 30 s in milliseconds. setPingTimer and the watchdog in handleWsOpen and handleJson
     * use the literals 10000 and 30*1000 rather than these names.
     */
    private static final long PING_INTERVAL = 1000 * 10;
    private static final long PONG_TIMEOUT = 1000 * 30;
    /**
     * Seconds jumped by one tap of the fast-forward or rewind button; callers multiply by 1000 to
     * get the millisecond offset for enterStageWithTime.
     */
    private static final int SEEK_INTERVAL = 30;
    /**
     * Number of cells in playTags. updatePlayPercent and submitResult use the literal 10000, so
     * the two must match.
     */
    private static final int NUM_SAMPLE = 10000;
    /**
     * Countdown images ordered from 1 to 10; showCountDownTime picks entry timer - 1, so a timer
     * of 3 shows the third drawable.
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

    /**
     * Page currently selected in the portrait tab pager, written from its onPageSelected listener.
     */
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
    /**
     * Group results from the last pk_summary message. It is stored only during the two interrupt
     * stages and cleared on entering a video, rest or interrupt stage. isSubmitAndDataRight reads
     * entries 0 and 1, so it expects at least two groups.
     */
    List<PkResult> pkSummaryData;
    public List<PkResult> getPkSummaryData() {
        return pkSummaryData;
    }

    private Schedule schedule;
    /**
     * False from each socket open until a full or partial schedule message arrives; initFirstStage
     * waits for it.
     */
    private boolean hasSchedule;
    /**
     * Set by the first left/right key down in dispatchKeyEvent; while set, further downs go to MSG
     * 201 as repeats, and a key up clears it.
     */
    private boolean isKeyPressed;
    /**
     * Current reconnect back-off in ms; delayReconnect grows it and handleWsOpen resets it to 0
     * after a successful connection.
     */
    private long reconnectDelayTime;
    /**
     * Received-byte counter from the previous printNetSpeed sample; 0 means no sample yet, so the
     * first call only records a baseline.
     */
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
    /**
     * Makes the next landscape changeLayout choose fullscreen (mode 2) even on tablets. It is set
     * in init and when a phone leaves portrait via changeFullscreen, and changeLayout clears it
     * after every layout.
     */
    private boolean shouldFullscreen;
    private boolean isTrial;
    /**
     * Time of the last line or player switch; changeLine refuses a manual switch within 10 s of
     * it.
     */
    private long changeLineTime;
    /**
     * Subscription of the exercise-media preload started in preloadExercises; onDestroy cancels it
     * so the remaining downloads stop.
     */
    private Subscription preloadDisposable;
    /**
     * Time of the last repeat key down that changed seekSeconds, used to drop repeats closer than
     * 100 ms.
     */
    private long keyEventTime;
    /**
     * Seek offset in seconds built up by a long press or held key; 0 means no seek is pending, and
     * MSG 201 ignores events while it is 0.
     */
    private int seekSeconds;
    /**
     * Fragment in live_frame for non-video stages and for the race screen; it is removed when a
     * video or rest stage starts, and several callbacks forward timer and player events to it.
     */
    private BaseFragment liveFragment;
    private MainFragment mainFragment;
    /**
     * Number of server error messages that carried a message text.
     */
    private int errorTimes;
    /**
     * Running count of auto-fix launches, passed to AutoFixActivity as fix_times.
     */
    private int fixTimes;
    /**
     * Non-null while the playback summary request from submitResult is in flight; isSubmiting uses
     * it to block a second submission.
     */
    private Disposable submitDisposable;
    /**
     * Handle of the 10 s ping interval so stopPingTimer can end it before a new one starts or on
     * error.
     */
    private Disposable pingDisposable;
    /**
     * Pending 3 s guide check scheduled by onScreenChanged; it is disposed before a new one is
     * made, so only the last screen change shows a guide.
     */
    private Disposable mDisposable;
    /**
     * Counts pongs so the poor-network tip is held back for the first two; initFirstStage does nothing while this is 0.
     */
    private int pongReceived;
    /**
     * False until the first pong sets delayTime. After that, the offset is recomputed only when a
     * pong's reported delay looks wrong.
     */
    boolean timeChecked;
    /**
     * Face-detection values, seeded from the user's face_detect_state in initFirstStage and sent
     * by uploadFaceStatus. submitResult also reports focus as focus_time.
     */
    public long userPresent;
    public long focus;
    /**
     * 播放进度采样，每格为视频时长的万分之一
     */
    private boolean[] playTags = new boolean[NUM_SAMPLE];
    /**
     * Every answer passed to submitExercise is appended here, and submitResult sends the whole
     * array in playback mode.
     */
    JsonArray exercises = new JsonArray();
    /**
     * Whether the player uses the system cache. It starts true only for OTT devices that are not
     * school instructors, and changeVideoUrl overwrites it.
     */
    public boolean useSysCache;
    private boolean isBackPressed;//返回键是否被按下
    /**
     * Gate for sendWsMessage. It is set on open and cleared only by a showError call that does not
     * reconnect, so messages sent during a silent reconnect still reach WsHelper.
     */
    boolean isConnected;
    /**
     * Becomes true on the first successful open and is not cleared here. Once set, later failures
     * and errors trigger a silent reconnect instead of the exit dialog.
     */
    boolean isConnectSuccess = false;
    /**
     * When false, stageChanged ignores any stage whose index is below the current one.
     */
    private boolean allowStageFallback = true;

    /**
     * Builds and shows the interrupt-result screen; constructed in onCreate with a variant number
     * from 0 to 2.
     */
    private InteruptResultBaseHelper interuptResultHelper;
    /**
     * Sum of max_duration over interrupt and interrupt-result stages still ahead, recomputed on
     * every stage change and added to the video's remaining time in getLeftTime.
     */
    private long leftInterruptTime;

    /**
     * Values of race_state; the code mostly writes and compares the bare numbers 0 to 4. State 4
     * is set after the last race finishes.
     */
    public static final int RACE_STATE_NONE = 0;          //未开始
    public static final int RACE_STATE_PREPARE = 1;       //比赛准备中
    public static final int RACE_STATE_RACING = 2;        //比赛中
    public static final int RACE_STATE_RESULT = 3;        //抢红包结算
    private static final int RACE_STATE_ALL_RESULT = 4;    //抢红包总结算

    /**
     * Set when showTips runs during an interrupt stage, where tips are not shown; the next video
     * or rest stage shows them and clears the flag.
     */
    private boolean showTipsLater;
    /**
     * Set on every socket open so that initFirstStage enters the current stage once per connection
     * after pong, schedule and room have all arrived.
     */
    private boolean needInitStage;

    /**
     * Last value passed to onRaceTimerTick, exposed to the race fragments through
     * getRaceCountdown.
     */
    private int raceCountdown;
    /**
     * Difference between the first race's start_at plus its timestamp and the local clock, set in
     * parseRace and logged.
     */
    private long raceDelay;
    /**
     * Countdown overlay views, looked up lazily on the first showCountDownTime call.
     */
    private ImageView ivCountDown;
    private FrameLayout viewCountDownLayout;

    /**
     * Screen modes stored by setScreenMode: 0 portrait with tabs, 1 tablet landscape with side
     * panels, 2 fullscreen video. Most callers pass the bare numbers.
     */
    public static final int MODE_PORTRAIT = 0;
    public static final int MODE_LANDSCRAPE = 1;
    public static final int MODE_FULLSCREEN = 2;

    private ViewGroup rootLayout;
    private ViewGroup userSelectLayout;
    private ViewGroup evaluateLayout;

    /**
     * True while a PlayStateEvent reports playWhenReady with playback state 3; drives the
     * play/pause icon and whether the seek buttons are enabled.
     */
    private boolean isPlaying;//正在播放的stage
    /**
     * Count of distinct playTags cells marked so far. Each cell counts once, so dividing by 100
     * gives the percentage watched.
     */
    private int playSamples;//当前播放进度的采样次数
    /**
     * Set once the first stage has been entered; after that, every screen-mode change hides the
     * guide and checks again 3 s later.
     */
    private boolean mCanShowGuide;//新用户引导

    /**
     * Guards shareRaceImage so a second tap does not start another image build while one is
     * running.
     */
    private boolean isShareBitmapBuild;//分享截图是否制作了

    private boolean isUserSelectShow = false;
    /**
     * Despite its name, this becomes true after the first stage entry. Preloading, the first tips,
     * the guide check and the orientation subscription run once per activity, not once per
     * reconnect.
     */
    private boolean isFirstTime;

    private ChangeLineHelper changeLineHelper;

    /**
     * Queue of raw flower_to_user payloads. flowerRunnable shows one entry every 500 ms, so a
     * burst of flowers is spread out in the IM list and danmu.
     */
    private List<JsonObject> flowerInfoList = new ArrayList<>();
    /**
     * Index into races.races of the race being shown; -1 until parseRaces picks one.
     * getCurrentRace must not be called while it is -1.
     */
    private int currentRaceIndex = -1;
    private int race_state = RACE_STATE_NONE;
    /**
     * Per-race results, sized by races.total and filled by getRaceResult at the race's index.
     */
    private Races.Result[] raceResults;
    private long raceTimestamp;//比赛时间

    /**
     * Becomes true at the first correct answer and stays true. isSubmitAndDataRight uses it to
     * skip the interrupt result when a correct answer was submitted but the score shown is 0.
     */
    public boolean isSubmitExercise;
    /**
     * Set when a cached video's length differs from the expected size; onDestroy then uploads logs
     * with a description instead of the hourly routine upload.
     */
    private boolean needUploadLog;
    /**
     * Set when the interrupt result was skipped. The next video or rest stage clears it and shows
     * the poor-network tip.
     */
    private boolean isPassedInterruptResult;

    /**
     * The one user/IM dialog on screen; each show method calls hideIMDialog before replacing it.
     */
    private BaseNiceDialog baseNiceDialog;
    public boolean hasGetAccess;
    private SelectUserFragment selectUserFragment;
    private QuestionsClassmatesFragment questionsClassmatesFragment;
    private MainImFragment mainImFragment;
    /**
     * Clock offset in ms, set from pong timing and added to the local clock in getCurrentTime.
     */
    private long delayTime;
    /**
     * Start of the first video or rest stage and its Video content. getClassTime counts from this
     * start, and the video fragment uses this video before any video stage begins.
     */
    private long first_video_start;
    private Video first_video;
    private View tabLayout;
    /**
     * Debug line showing pong timing; written only when WxUtils.DEBUG is set.
     */
    private TextView delayText;
    private Races races;
    /**
     * Upload URL for the playback summary, read from http_urls only when playback is set.
     */
    private String submit_result;

    /**
     * Posted 2-3 s after a programmatic rotation. It frees the orientation lock unless a
     * forced-fullscreen state (race or interrupt) still applies, so such states keep the screen
     * locked.
     */
    private Runnable unLockScreenRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isForceFullScreen()) {
                lockScreen(false);
            }
        }
    };

    // Shows the next queued flower message in the IM list and as danmu
    private Runnable flowerRunnable = new Runnable() {
        @Override
        public void run() {
            // Takes the oldest queued flower. If the room or either user cannot be found, the
            // entry is dropped and the chain stops until the next flower_to_user message calls
            // handleFlowerDelay again.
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
                // Schedules the next run so the rest of the queue drains at one entry per 500 ms.
                handleFlowerDelay();
            }
        }
    };

    /**
     * Reads the session parameters from the launching intent after the base class has parsed its
     * own extras.
     */
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // The system cache is used only on OTT devices and never for school instructors.
        useSysCache = isOtt && !isSchoolInstructor;

        ws_url = intent.getStringExtra("ws_url");
        race_url = intent.getStringExtra("race_url");
        PreferenceUtil.setSharePref(this, "wx_ws_url", ws_url);
        // start_time is the zero point of getCurrentTime. A start_at that parses to 0 falls back
        // to the current time, which makes class time start at launch.
        long st = Utils.parseTimeString2(intent.getStringExtra("start_at"));
        start_time = st == 0 ? System.currentTimeMillis() : st;
        im_group_id = intent.getStringExtra("im_group_id");
        String urls = intent.getStringExtra("http_urls");
        isTrial = intent.getBooleanExtra("is_trial", false);
        // Every key is required. A null or malformed http_urls value, or any missing key, throws
        // here; keys after the failing one are not stored, and the exception is only logged. A
        // later room message can fill the same keys from room.links.
        try {
            JsonObject object = new JsonParser().parse(urls).getAsJsonObject();
            http_urls.put("pk_info", object.get("pk_info").getAsString());
            http_urls.put("class_score", object.get("class_score").getAsString());
            http_urls.put("exercises_review", object.get("exercises_review").getAsString());
            http_urls.put("next_lesson", object.get("next_lesson").getAsString());
            http_urls.put("exercise", object.get("exercise").getAsString());
            http_urls.put("survey", object.get("survey").getAsString());
            http_urls.put("reward_task", object.get("reward_task").getAsString());
            // submit_result is read only in playback, where submitResult posts to it on destroy.
            if (playback) {
                submit_result = object.get("submit_result").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("解析http_urls出错:" + e);
        }
    }

    /**
     * Sets up the window and views, picks the interrupt-result variant, then starts the delayed
     * init chain, the welcome sound and the 4 s network-speed sampling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state means no fragment from a previous instance is
        // restored; every fragment is created again from stage messages.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);
        // The screen stays on for the whole class, and the volume keys control the music stream
        // that carries video and background music.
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
        // The danmu view is inflated only on custom pads or when fullscreen is not forced. The
        // danmu methods check a similar condition before touching DanMuHelper.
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
        // School instructors always get variant 2; everyone else gets 0 or 1 at random from
        // nextInt(2).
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

    /**
     * Prepares the first layout. Because shouldFullscreen is true, an initial landscape
     * orientation goes straight to fullscreen on tablets too. It then schedules init step 1 after
     * 200 ms.
     */
    private void init() {
        shouldFullscreen = true;
        addWxLoading();
        initDebug();
        initControl();
        changeLayout(isPortrait());
        // Step 1 runs after 200 ms, step 2 500 ms after step 1, and step 3 1000 ms after step 2;
        // handleInitMessage schedules each next step.
        sendInitMessage(1, 200);
    }

    /**
     * Wires the stage control buttons, which only send stage requests to the server or arm
     * key-driven seeks, and the content overlay tap.
     */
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
                // Play/pause acts only in a video or pause stage. While playing it posts
                // pause_lesson; otherwise it asks the server to enter the next stage index.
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
                // In a video stage this seeks 30 s forward within the stage. Elsewhere it skips
                // stages: four ahead from STAGE_YUXI with no students, two ahead from
                // STAGE_INTERUPT, and one ahead otherwise.
                if (currentStage != null) {
                    if (isVideoStage()) {
                        enterStageWithTime(SEEK_INTERVAL * 1000L);
                        showStageTipsView(true, "+30S");
                    } else {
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
                // In a video stage this seeks 30 s back. From STAGE_KEHOU it goes two stages back,
                // and from any other stage one back.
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
        // A long press in a video stage arms a ±30 s seek through MSG 200 (arg1 0 forward, 1
        // back). Nothing is sent until a MSG 201 with a non-down action commits it.
        stageFFBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isVideoStage()) {
                    handler.removeMessages(MSG_LONG_CLICK_START);
                    Message msg = handler.obtainMessage(MSG_LONG_CLICK_START, 0, 0);
                    handler.sendMessage(msg);
                }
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
        // D-pad center events on the button are forwarded as MSG 201 with the key action in arg2,
        // so repeats extend a pending seek and release commits it. Returning false lets the normal
        // click still happen.
        stageFFBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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
        // The overlay is visible only in tablet landscape. In the preparation and post-class
        // stages a tap toggles fullscreen; elsewhere it toggles the control bar.
        contentForground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrentStage(STAGE_PREPARE) || isCurrentStage(STAGE_KEHOU)) {
                    changeFullscreen();
                } else {
                    toggleControlBar();
                }
            }
        });
    }

    /**
     * Works out how far into the current stage the target point lies and asks the server for it.
     * Example: a stage started at 100000 ms, now is 160000 and the seek is +30000, so runtime is
     * 90000. With a max_duration of 80000 this jumps to the next stage; otherwise it calls
     * enterStage(index, 90000).
     */
    private void enterStageWithTime(long seekTime) {
        long curtime = getCurrentTime();
        long runtime = curtime - currentStage.start_at;
        Logger.d("seekTime=" + seekTime + ", 当前场景 " + currentStage + " 已过去时间：" + runtime);
        if (seekTime > 0) {
            runtime += seekTime;
            if (runtime >= currentStage.max_duration) {
                enterStage(currentStage.index + 1);
            } else {
                enterStage(currentStage.index, runtime);
            }
        } else {
            // Rewinding from the interrupt result always goes two stages back. Otherwise a target
            // before 0 moves to the previous stage, or two back when the previous one is an
            // interrupt-result or pause stage. For example, 20000 ms in with -30000 gives -10000,
            // so the stage changes.
            if (isCurrentStage(STAGE_INTERUPT_RESULT)) {
                enterStage(currentStage.index - 2);
            } else {
                runtime += seekTime;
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
     * The step number travels as arg1, and handleInitMessage reads it to choose the step.
     */
    private void sendInitMessage(int check, long delay) {
        Message msg = handler.obtainMessage(MSG_INIT, check, 0);
        handler.sendMessageDelayed(msg, delay);
    }











    /**
     * Runs one step of start-up. Step 1 builds the main fragment, background and portrait tabs.
     * Step 2 checks the network, starts the socket, logs into IM and sets up danmu. Step 3 starts
     * the engine on non-OTT devices.
     */
    private void handleInitMessage(int what) {
        if (what == 1) {
            //初始化主界面
            initMainFrame();
            if (!forceFullscreen) {
                mainBgView.setVisibility(View.VISIBLE);
                mainBgView.setImageResource(R.drawable.wx_main_bg);
                if (!isSchoolInstructor)
                    initPortraitTab();
            }
            // The separate IM panel is created only when IM is enabled and the device has a
            // landscape layout.
            if (hasIM && hasLandScreen()) {
                initMainImFrame();
            }
            sendInitMessage(2, 500);
        } else if (what == 2) {
            // Without any network a dialog offers to leave, and the chain stops here, so step 3
            // never runs.
            if (!NetworkUtil.isNetworkConnected(this)) { //当前连接的无可用网络，点确定返回
                showDialog("提示", "没有网络，请检查网络连接", "确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                return;
            }

            // On mobile data the socket starts only after the user confirms. The dialog does not
            // block, so IM login, danmu and step 3 go ahead in the meantime.
            if (isOtt || !NetworkUtil.isMobile(this)) {
                startWs();
            } else {
                showDialog("正在用手机网络在线上课", "继续观看将消耗手机流量", "继续", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startWs();
                            }
                        }, "退出",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
            }

            if (hasIM) {
                loginIm();
            }
            // initDanmu calls mainFragment, which step 1 created; the steps must stay in this
            // order.
            initDanmu();
            sendInitMessage(3, 1000);
        } else if (what == 3 && !isOtt) {
            initEngine();
        }
    }

    /**
     * Covers the whole root with a loading image until the first stage is entered. A 0x0 size with
     * all four edges constrained makes it match the parent. OTT devices also loop a loading video
     * from a raw resource on top.
     */
    private void addWxLoading() {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.leftToLeft = rootLayout.getId();
        params.rightToRight = rootLayout.getId();
        params.topToTop = rootLayout.getId();
        params.bottomToBottom = rootLayout.getId();
        loadingBgView = new SkinCompatImageView(this);
        loadingBgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadingBgView.setImageResource(R.drawable.wx_loading_bg);
        rootLayout.addView(loadingBgView, params);
        if (isOtt) {
            vv_loading = new ScalableVideoView(this);
            try {
                AssetFileDescriptor afd = LoadResourceUtil.getInstance().openRawResourceFd(R.raw.wx_loading);
                vv_loading.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                vv_loading.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            vv_loading.setScalableType(ScalableType.CENTER_CROP);
            vv_loading.setLooping(true);
            vv_loading.start();
            rootLayout.addView(vv_loading, params);
        }
    }

    /**
     * Safe to call repeatedly; each view is released once and its field nulled. It is called on
     * stage entry, socket close, fail and error, MSG 111 and destroy.
     */
    private void removeWxLoading() {
        if (loadingBgView != null) {
            rootLayout.removeView(loadingBgView);
            loadingBgView = null;
        }
        if (vv_loading != null) {
            vv_loading.stop();
            vv_loading.release();
            rootLayout.removeView(vv_loading);
            vv_loading = null;
        }
    }

    /**
     * Reuses an open progress dialog if there is one; otherwise opens a cancelable one, and
     * cancelling it closes the activity.
     */
    private void updateLoading(String message) {
        if (getLoadingDialog() != null) {
            updateProgress(message);
        } else {
            showCancelableProgress(message, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    private void initDebug() {
        delayText = (TextView) findViewById(R.id.delay_text);
    }

    /**
     * commitAllowingStateLoss is used here and in every other transaction so that a stage change
     * arriving after onSaveInstanceState does not throw.
     */
    private void initMainFrame() {
        mainFragment = MainFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, mainFragment).commitAllowingStateLoss();
    }

    private void initMainImFrame() {
        mainImFragment = MainImFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.im_frame, mainImFragment).commitAllowingStateLoss();
    }

    /**
     * Inflates the portrait tab pager once. After inflation the stub is gone from the layout, so
     * the tabLayout check must return before vs.inflate is reached again.
     */
    private void initPortraitTab() {
        ViewStub vs = (ViewStub) findViewById(R.id.tab_frame_vs);
        if (tabLayout != null) {
            return;
        }
        tabLayout = vs.inflate();
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        final ViewPager tabVp = (ViewPager) findViewById(R.id.tab_vp);
        // Keeps up to three pages on each side attached, so all tab fragments stay alive while
        // switching.
        tabVp.setOffscreenPageLimit(3);
        tabAdapter = new PageAdapter(getSupportFragmentManager(), hasIM);
        tabVp.setAdapter(tabAdapter);
        tabs.setViewPager(tabVp);
        tabVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 2 holds the IM tab, and its UI is refreshed when shown. Any open input is
                // reset on every page change. The guide anchors are shown only once a lesson id is
                // known, and any exception from them is swallowed.
                TabImFragment imFragment = tabAdapter.getImFragment();
                if (position == 2 && imFragment != null) {
                    imFragment.updateImUi();
                }
                if (imFragment != null) {
                    imFragment.resetInput();
                }

                setTabPosition(position);
                try {
                    if (getLessonId() != -1 && imFragment != null) {
                        if (position == 2) {
                            GuideHelper.showSpecialWxGuide(WangXiaoActivity.this, imFragment.chatInput, GuideInfo.SEND_FLOWER);
                        } else if (position == 1) {
                            GuideHelper.showSpecialWxGuide(WangXiaoActivity.this, getTeacherView(), GuideInfo.WATCH_TEACHER_INFO);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabVp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Adds the camera fragment at most once, and not on devices without a camera, old devices or
     * OTT. Face detection starts enabled only if the current stage is the video-teaching stage.
     */
    private void initCamera() {
        if (!hasCamera || isOldDevice() || isOtt) {
            return;
        }
        if (cameraFragment != null) {
            return;
        }
        Logger.e("WangXiaoActivity", "初始化相机");
        cameraFragment = CameraFragment.newInstance(isCurrentStage("视频授课"));
        getSupportFragmentManager().beginTransaction().replace(R.id.camera_frame, cameraFragment).commitAllowingStateLoss();
    }

    /**
     * Adds the classmates-questions panel once; it is used only for school instructors.
     */
    private void initQuestionsClassmates() {
        if (questionsClassmatesFragment != null) {
            return;
        }
        questionsClassmatesFragment = QuestionsClassmatesFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.questions_classmates_frame, questionsClassmatesFragment).commitAllowingStateLoss();
    }

    /**
     * Removes the camera fragment and clears the field, so a later initCamera can create a fresh
     * one.
     */
    private void destroyCamera() {
        if (cameraFragment == null) {
            return;
        }
        Logger.e("WangXiaoActivity", "销毁相机");
        getSupportFragmentManager().beginTransaction().remove(cameraFragment).commitAllowingStateLoss();
        cameraFragment = null;
    }

    public void stopCamera() {
        if (cameraFragment != null) {
            cameraFragment.stopCamera(true);
        }
    }

    /**
     * Restarts the camera 500 ms after resume. The field is checked again when the delay ends
     * because destroyCamera may have run in between.
     */
    public void startCamera() {
        if (cameraFragment == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraFragment != null) {
                    cameraFragment.startCamera();
                }
            }
        }, 500);
    }

    /**
     * Face detection runs only while the stage name is the video-teaching stage; every stage
     * change calls this.
     */
    private void notifyVideoState(String message) {
        if (cameraFragment == null) {
            return;
        }
        cameraFragment.setFaceDetecting(TextUtils.equals(message, "视频授课"));
    }

    /**
     * Stops all timers and network work. In playback it posts the watch summary before finishing,
     * and it uploads logs. Clearing the handler drops pending init, reconnect and auto-finish
     * messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        removeWxLoading();
        stopStageTimer();
        stopPingTimer();
        stopRaceTimer();
        if (playback) {
            submitResult();
        }
        if (preloadDisposable != null) {
            preloadDisposable.cancel();
        }
        if (changeLineHelper != null) {
            changeLineHelper.destroy();
        }

        LongpollHelper.getInstance().stop();

        log("<<<<<网校退出");

        handler.removeCallbacksAndMessages(null);

        // A video size mismatch uploads logs with a description every time. Otherwise logs go at
        // most once per hour (3600000 ms), tracked by the upload_log_time preference.
        if (needUploadLog) {
            String userPhone = PreferenceUtil.getSharePref(this, "user_phone", "");
            String desc = "用户" + welcome.id + "（" + userPhone + "）缓存视频大小有问题";
            UploadLogUtil.uploadLog(getApplicationContext(), false, true, desc, false);
        } else {
            long last_upload_time = PreferenceUtil.getSharePref(this, "upload_log_time", 0L);
            if (System.currentTimeMillis() - last_upload_time > 3600000L) {
                UploadLogUtil.uploadLog(getApplicationContext(), false, false);
                PreferenceUtil.setSharePref(this, "upload_log_time", System.currentTimeMillis());
            }
        }
    }

    /**
     * Called on every stage timer tick in a video stage. It marks the cell for the current
     * position; example: position 1800000 of 3600000 ms gives cell 5000. A cell is counted in
     * playSamples only the first time it is marked.
     */
    private void updatePlayPercent() {
        if (videoFragment != null && isVideoStage()) {
            long curPos = getVideoTime();
            long totalDuration = getVideoDuration();
            if (totalDuration > 0) {
                int samplePos = (int) (curPos * 10000 / totalDuration);
                if (samplePos >= 0 && samplePos < playTags.length && !playTags[samplePos]) {
                    playTags[samplePos] = true;
                    playSamples++;
                }
            }
        }
    }

    /**
     * Turns each run of marked cells into "(start,end)" in ms. Example: duration 600000 with cells
     * 0-99 and 500-599 marked gives "(0,5940)(30000,35940)". An end value is the start of the
     * run's last cell. An array with no marks yields an empty string.
     */
    private String formatPlayTags(long totalDuration) {
        StringBuilder sb = new StringBuilder();
        int begin = -1, end = -1;
        for (int i = 0; i < playTags.length; i++) {
            if (playTags[i] && (i == 0 || !playTags[i - 1])) {
                begin = i;
            }
            if (playTags[i] && (i == playTags.length - 1 || !playTags[i + 1])) {
                end = i;
            }
            if (begin != -1 && end != -1) {
                sb.append('(');
                sb.append(totalDuration * begin / playTags.length);
                sb.append(',');
                sb.append(totalDuration * end / playTags.length);
                sb.append(')');
                begin = -1;
                end = -1;
            }
        }
        return sb.toString();
    }


    public boolean isSubmiting() {
        return submitDisposable != null && !submitDisposable.isDisposed();
    }

    /**
     * Sends the playback watch summary once at a time. percent is marked cells per hundred: 2500
     * cells gives 25.0, so review_duration is a quarter of the video duration.
     */
    private void submitResult() {
        if (isSubmiting())
            return;
        long totalDuration = getVideoDuration();
        float percent = playSamples * 100.0f / 10000;
        JsonObject params = new JsonObject();
        params.addProperty("video_duration", totalDuration);
        params.addProperty("review_duration", (long) (totalDuration * percent / 100));
        params.addProperty("focus_time", focus);
        params.addProperty("integrity", formatPlayTags(totalDuration));
        params.add("exercises", exercises);
        ApiHandler.getBaseApi().submitExercise(submit_result, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseData>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        submitDisposable = d;
                    }

                    @Override
                    public void onNext(ResponseData data) {
                        Logger.d("提交数据成功");
                        submitDisposable = null;
                        // A summary above 50 % stores a per-class, per-lesson flag
                        // (wx_review_<class>_<lesson>) in preferences.
                        if (percent > 50) {
                            PreferenceUtil.setSharePref(getApplicationContext(), "wx_review_" + getClassId() + "_" + getLessonId(), true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        submitDisposable = null;
                        Logger.e(e, "提交数据失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * The line-selection popup is dismissed before relayout, then the screen mode follows the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (changeLineHelper != null) {
            changeLineHelper.dismiss();
        }
        changeLayout(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Shows a short tip that hides itself. OTT devices never show it. Each call restarts the 2 s
     * hide timer (MSG 105), so the tip stays while new tips keep coming.
     */
    public void showTipsView(String tipsStr) {
        if (isOtt) {
            return;
        }
        tipsView.setText(tipsStr);
        if (tipsView.getVisibility() != View.VISIBLE) {
            if (!isOldDevice()) {
                TransitionSet transitionSet = new TransitionSet();
                transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(tipsView));
                TransitionManager.beginDelayedTransition((ViewGroup) tipsView.getParent(), transitionSet);
            }
            tipsView.setVisibility(View.VISIBLE);
        }
        handler.removeMessages(105);
        handler.sendEmptyMessageDelayed(105, 2000);
    }

    /**
     * The slide-out transition has its own 2 s start delay, on top of the 2 s before MSG 105
     * arrives.
     */
    private void hideTipsView() {
        if (tipsView.getVisibility() == View.GONE) {
            return;
        }
        if (!isOldDevice()) {
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(tipsView).setStartDelay(2000));
            TransitionManager.beginDelayedTransition((ViewGroup) tipsView.getParent(), transitionSet);
        }
        tipsView.setVisibility(View.GONE);
    }

    /**
     * Shows the seek offset with a forward or backward background and hides it after 2 s through
     * MSG 112; each call restarts that delay.
     */
    private void showStageTipsView(boolean ff, String tips) {
        stageTipsView.setText(tips);
        stageTipsView.setBackgroundResource(ff ? R.drawable.stage_ff_tip_bg : R.drawable.stage_fr_tip_bg);
        stageTipsView.setVisibility(View.VISIBLE);
        handler.removeMessages(112);
        handler.sendEmptyMessageDelayed(112, 2000);
    }

    /**
     * Runs after every screen-mode change from setScreenMode: resets input, closes the user
     * selector and posts ScreenChangedEvent. Once guides are allowed, it hides the current guide
     * and schedules checkShowGuide 3 s later.
     */
    private void onScreenChanged() {
        if (mainFragment != null) {
            mainFragment.resetInput();
        }
        hideUserSelector();
        notifyScreenChanged();
        if (mCanShowGuide) {
            GuideHelper.hideGuide();
            if (mDisposable != null) {
                mDisposable.dispose();
            }
            mDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            checkShowGuide();
                        }
                    });
        }
    }

    private void notifyScreenChanged() {
        EventBus.getDefault().post(new ScreenChangedEvent(screenMode));
    }

    @Override
    public void showStatusBar(boolean status) {
        if (isSchoolInstructor) {
            return;
        }
        super.showStatusBar(status);
        showStatusBarPadding(status);
    }

    /**
     * Top padding equal to the status bar height keeps content below a visible status bar.
     */
    private void showStatusBarPadding(boolean status) {
        if (status) {
            rootLayout.setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
        } else {
            rootLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Picks the screen mode for an orientation. Portrait gives mode 0. Landscape gives mode 2 when
     * fullscreen is forced, shouldFullscreen is set or the device is a phone; a tablet otherwise
     * gets mode 1 and its camera. shouldFullscreen is cleared after any layout.
     */
    private void changeLayout(boolean port) {
        if (port) {
            setScreenMode(0);
            showStatusBar(true);
            portScreenAnim();

        } else if (forceFullscreen || shouldFullscreen || !WxUtils.isTablet(this)) {
            showStatusBar(false);
            setScreenMode(2);
            fullScreenAnim(true);
        } else {
            showStatusBar(true);
            setScreenMode(1);
            landScreenAnim(true);
            initCamera();
        }
        if (isSchoolInstructor) {
            initQuestionsClassmates();
        }
        shouldFullscreen = false;
    }

    /**
     * Steps between modes by user request. From mode 2, tablets and instructors drop to mode 1
     * while phones rotate to portrait. From mode 0 the screen rotates to landscape, and phones
     * first set shouldFullscreen so the resulting changeLayout picks mode 2. From mode 1 it goes
     * to mode 2.
     */
    @Override
    public void changeFullscreen() {
        if (screenMode == 2) {
            if (WxUtils.isTablet(this) || isSchoolInstructor) {//平板到横屏
                showStatusBar(true);
                setScreenMode(1);
                landScreenAnim(false);
            } else {//手机到竖屏
                setPortrait();
                // Locks the requested orientation and unlocks it 2 s later through
                // unLockScreenRunnable. Removing the pending runnable first keeps only the newest
                // unlock.
                lockScreen(true);
                handler.removeCallbacks(unLockScreenRunnable);
                handler.postDelayed(unLockScreenRunnable, 2000);
            }
        } else if (screenMode == 0) {
            if (WxUtils.isTablet(this)) {//平板到横屏
                setLandScrape();
                lockScreen(true);
                handler.removeCallbacks(unLockScreenRunnable);
                handler.postDelayed(unLockScreenRunnable, 2000);
            } else {//手机到全屏
                shouldFullscreen = true;
                setLandScrape();
                lockScreen(true);
                handler.removeCallbacks(unLockScreenRunnable);
                handler.postDelayed(unLockScreenRunnable, 2000);
            }
        } else {//平板由横屏到全屏
            showStatusBar(false);
            setScreenMode(2);
            fullScreenAnim(false);
        }
    }

    /**
     * True while fullscreen must hold: forced by the launcher, a race in state 2 or 3, or either
     * interrupt stage. Back and the delayed unlock both respect it.
     */
    private boolean isForceFullScreen() {
        return forceFullscreen ||
                race_state == 2 || race_state == 3 ||
                isCurrentStage("中断答题中") ||
                isCurrentStage("中断答题结果公示");
    }







    /**
     * Portrait layout: the video takes a 16:9 strip pinned to the top at full width, and the
     * camera becomes a 4:3 inset at the video's bottom edge. The IM and classmates panels are
     * hidden and the tabs shown.
     */
    private void portScreenAnim() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        params.dimensionRatio = "16:9";
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        contentLayout.setLayoutParams(params);
        contentForground.setVisibility(View.GONE);
        params = (ConstraintLayout.LayoutParams) cameraLayout.getLayoutParams();
        params.dimensionRatio = "4:3";
        params.topToTop = ConstraintLayout.LayoutParams.UNSET;
        params.leftToLeft = R.id.v_guideline_camera1;
        params.leftToRight = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = R.id.content_layout;
        cameraLayout.setLayoutParams(params);

        imLayout.setVisibility(View.GONE);
        questionsClassmatesLayout.setVisibility(View.GONE);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tablet landscape layout: the video is 16:9 between the top and right guidelines, and the
     * camera is 16:9 to its right. Instructors get the classmates panel instead of IM and camera.
     * Transitions run only when animation is wanted and the device is not old.
     */
    private void landScreenAnim(boolean noAnim) {
        if (!noAnim && !isOldDevice()) {
            TransitionManager.beginDelayedTransition(contentLayout,
                    new TransitionSet().addTransition(new ChangeBounds()));
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        params.dimensionRatio = "16:9";
        params.topToTop = R.id.h_guideline1;
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        params.rightToRight = R.id.v_guideline1;
        contentLayout.setLayoutParams(params);
        contentForground.setVisibility(View.VISIBLE);
        if (!noAnim && !isOldDevice()) {
            TransitionManager.beginDelayedTransition(cameraLayout,
                    new TransitionSet().addTransition(new ChangeBounds()));
        }
        params = (ConstraintLayout.LayoutParams) cameraLayout.getLayoutParams();
        params.dimensionRatio = "16:9";
        params.topToTop = R.id.content_layout;
        params.leftToRight = R.id.content_layout;
        params.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        cameraLayout.setLayoutParams(params);

        imLayout.setVisibility(View.VISIBLE);
        cameraLayout.setVisibility(View.VISIBLE);
        if (isSchoolInstructor) {
            questionsClassmatesLayout.setVisibility(View.VISIBLE);
            imLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);
        }
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fullscreen layout: clearing the ratio and pinning all edges makes the video fill the parent,
     * while the camera stays as a 4:3 inset at the bottom. Instructors hide camera and IM.
     */
    private void fullScreenAnim(boolean noAnim) {
        if (!noAnim && !isOldDevice()) {
            TransitionManager.beginDelayedTransition(contentLayout,
                    new TransitionSet().addTransition(new ChangeBounds()));
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        params.dimensionRatio = null;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        contentLayout.setLayoutParams(params);
        contentForground.setVisibility(View.GONE);
        if (!noAnim && !isOldDevice()) {
            TransitionManager.beginDelayedTransition(cameraLayout,
                    new TransitionSet().addTransition(new ChangeBounds()));
        }
        params = (ConstraintLayout.LayoutParams) cameraLayout.getLayoutParams();
        params.dimensionRatio = "4:3";
        params.topToTop = ConstraintLayout.LayoutParams.UNSET;
        params.leftToLeft = R.id.v_guideline_camera1;
        params.leftToRight = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = R.id.content_layout;
        cameraLayout.setLayoutParams(params);
        cameraLayout.setVisibility(View.VISIBLE);
        imLayout.setVisibility(View.VISIBLE);
        if (isSchoolInstructor) {
            cameraLayout.setVisibility(View.GONE);
            imLayout.setVisibility(View.GONE);
        }
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every mode change, including from changeLayout and changeFullscreen, goes through here and
     * triggers onScreenChanged.
     */
    @Override
    protected void setScreenMode(int screenMode) {
        super.setScreenMode(screenMode);
        onScreenChanged();
    }

    @Override
    public void onBackPressed() {
        GuideHelper.hideGuide();
        //返回键延迟100ms处理，重复按下时只处理最后一次
        handler.removeMessages(104);
        Message message = handler.obtainMessage(104);
        handler.sendMessageDelayed(message, 100);
    }

    @Override
    public void sendText(String text) {
        super.sendText(text);
        //发送后5秒内禁止再次发言
        setImLimit();
    }

    @Override
    public void sendCustomText(String text) {
        super.sendCustomText(text);
        //发送后5秒内禁止再次发言
        setImLimit();
    }

    /**
     * Blocks sending for 5 s after a message: each tick disables all inputs and shows the tick
     * value in the hint, and onFinish re-enables them.
     */
    private void setImLimit() {
        resetInput();
        refreshIm(true, false, false);
        new RxTimerUtil().interval(5 * 1000, new RxTimerUtil.IRxNext() {
            @Override
            public void onTick(Long number) {
                setInputEnable(false);
                setInputHint("还有" + number + "秒才能发言");
            }

            @Override
            public void onFinish() {
                setInputEnable(true);
                setInputHint("发个弹幕呗~");
            }
        });
    }

    /**
     * Resets the input of whichever panel the current mode shows. handleBackPress treats true as
     * having consumed the Back press. Mode 2 uses mainFragment, which init step 1 creates.
     */
    protected boolean resetInput() {
        if (getScreenMode() == 1 && mainImFragment != null) {
            return mainImFragment.resetInput();
        }
        if (getScreenMode() == 0 && tabAdapter != null) {
            TabImFragment imFragment = tabAdapter.getImFragment();
            if (imFragment != null) {
                return imFragment.resetInput();
            }
        }
        if (getScreenMode() == 2) {
            return mainFragment.resetInput();
        }
        return false;
    }

    /**
     * Applies to every IM input at once so that hidden panels match when the mode changes.
     */
    private void setInputEnable(boolean enable) {
        if (mainImFragment != null) {
            mainImFragment.setInputEnable(enable);
        }
        if (tabAdapter != null) {
            TabImFragment imFragment = tabAdapter.getImFragment();
            if (imFragment != null) {
                imFragment.setInputEnable(enable);
            }
        }
        mainFragment.setInputEnable(enable);
    }

    private void setInputHint(String hint) {
        if (mainImFragment != null) {
            mainImFragment.setInputHint(hint);
        }
        if (tabAdapter != null) {
            TabImFragment imFragment = tabAdapter.getImFragment();
            if (imFragment != null) {
                imFragment.setInputHint(hint);
            }
        }
        mainFragment.setInputHint(hint);
    }

    /**
     * Anchor views for guides. Each casts tab pages 0 and 1 from the adapter and returns null
     * before the portrait tabs are inflated.
     */
    public View getSchoolmateView() {
        if (tabAdapter != null) {
            ((TabPointFragment) tabAdapter.getFragment(0)).scrollStart();
            return ((TabPointFragment) tabAdapter.getFragment(0)).getGridGroupNotStartView();
        }
        return null;
    }

    public View getScoreProblemView() {
        if (tabAdapter != null) {
            ((TabPointFragment) tabAdapter.getFragment(0)).scrollStart();
            return ((TabPointFragment) tabAdapter.getFragment(0)).getScoreProblemView();
        }
        return null;
    }

    public View getTeacherView() {
        if (tabAdapter != null) {
            ((TabPointFragment) tabAdapter.getFragment(0)).scrollStart();
            return ((TabLessonFragment) tabAdapter.getFragment(1)).getTeacherView();
        }
        return null;
    }

    /**
     * Runs the delayed tasks posted by this class and passes unknown codes to the base handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 111://移除加载框
                removeWxLoading();
                return true;
            case 112:
                stageTipsView.setVisibility(View.GONE);
                return true;
            case 104:
                handleBackPress();
                return true;
            case 105:
                hideTipsView();
                return true;
            case 106:
                hideScoreExplain();
                return true;
            // No socket message for 30 s: stops pinging and reconnects silently with back-off.
            case 101:
                showError("长时间未收到服务器响应，正在重新连接...", true);
                return true;
            // Reconnects only when a network is present; otherwise it waits again without growing
            // the delay.
            case 107:
                if (NetworkUtil.isNetworkConnected(this)) {
                    log("重连中...");
                    startWs();
                } else {
                    delayReconnect(false);
                }
                return true;
            case 108:
                printNetSpeed();
                return true;
            case 109:
                finish();
                return true;
            case 102:
                handleInitMessage(msg.arg1);
                return true;
            // Starts a held seek at ±30 s and shows it; nothing is sent yet.
            case 200:
                boolean ff = msg.arg1 == 0;
                seekSeconds = ff ? 30 : -30;
                showStageTipsView(ff, seekSeconds + "S");
                return true;
            // Example: a held forward key starts at 30, two repeats more than 100 ms apart make
            // 36, and the release calls enterStageWithTime(36000) and resets to 0.
            case 201:
                ff = msg.arg1 == 0;
                int event = msg.arg2;
                if (seekSeconds != 0) {
                    if (event == 0) {
                        //两次事件间隔大于100ms才处理
                        if (System.currentTimeMillis() - keyEventTime > 100) {
                            keyEventTime = System.currentTimeMillis();
                            seekSeconds += ff ? 3 : -3;
                            showStageTipsView(ff, seekSeconds + "S");
                            if (mainFragment != null) {
                                mainFragment.delayHide();
                            }
                        }
                    } else {
                        enterStageWithTime(seekSeconds * 1000);
                        seekSeconds = 0;
                    }
                }
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    /**
     * Samples the received-byte counter every 4 s and logs the average rate. Example: 2048000
     * bytes more than last time gives 2000 KB, divided by 4 is 500 k/s. On devices without the
     * counter, no further sample is scheduled.
     */
    private void printNetSpeed() {
        long totalBytes = TrafficStats.getTotalRxBytes();
        if (totalBytes != TrafficStats.UNSUPPORTED) {
            if (lastTotalBytes != 0) {
                netSpeed = (int) (totalBytes - lastTotalBytes) / 1024 / 4;
                log("net speed: " + netSpeed + "k/s");
            }
            lastTotalBytes = totalBytes;
            handler.sendEmptyMessageDelayed(108, 4000);
        }
        if (WxUtils.DEBUG) {
            Logger.e("focus: " + getWindow().getDecorView().findFocus());
        }
    }

    /**
     * After every successful socket open: resets back-off, arms a fresh stage entry and the ping
     * timer, and sends a ping at once. It also arms the 30 s watchdog and asks for the schedule.
     * The request is partial when a schedule is already held, and the room is requested only if
     * none is held.
     */
    @Override
    protected void handleWsOpen(String uri) {
        super.handleWsOpen(uri);
        reconnectDelayTime = 0;
        needInitStage = true;
        isConnected=true;
        isConnectSuccess=true;
        setPingTimer();
        sendPing();
        Message message = handler.obtainMessage(101);
        handler.sendMessageDelayed(message, 30 * 1000);
        hasSchedule = false;
        getSchedule(schedule != null);
        if (room == null) {
            getRoom();
        }
    }

    /**
     * Handles a debounced Back press in order: open input, leaving fullscreen, closing the user
     * selector, then an exit dialog chosen by role and stage. Presses are ignored while the stage
     * is unknown.
     */
    private void handleBackPress() {
        Logger.d("handleBackPress");
        // Set while an exit dialog is showing. It is cleared by the dialog buttons that keep the
        // user in the room (and, for the student dialog, by closing it), so further presses are
        // ignored until then.
        if (isBackPressed) {
            return;
        }
        if (resetInput()) {
            return;
        }
        if (screenMode == 2) {
            if (!isControlBarLocked() && !isForceFullScreen()) {
                changeFullscreen();
                return;
            }
        }
        //用户选择界面显示时，先关闭它
        if (isUserSelectShow) {
            hideUserSelector();
            return;
        }
        //当前阶段未知时不处理
        if (currentStage == null) {
            return;
        }
        // Set before any dialog, so repeated presses are ignored until a stay button clears it.
        isBackPressed = true;
        String title, notice, middleBtn, rightBtn;
        title = isOtt ? "温馨提示" : "是否确认退出教室";
        if (isSchoolInstructor) {
            // An instructor still in the preparation stage leaves without asking.
            if ("课程准备中".equals(currentStage.name)) {
                postLeaveRoom();
                finish();
                return;
            } else if ("回放制作中".equals(currentStage.name)) {
                title = "提醒";
                notice = "退出后无法再次查看本次课程学生答题结果，确认退出教室吗？";
                middleBtn = "取消";
                rightBtn = "确认";
            } else {
                notice = WxUtils.format("您%s开启的课程“%s”，已上课%s，确认需要结束课程吗？",
                        WxUtils.formatTime(start_time), room.cls.class_name,
                        WxUtils.makeTimeString((int) (getClassTime() / 1000)));
                middleBtn = "结束课程";
                rightBtn = "继续上课";
                showDialog(title, notice, middleBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ending the class sends enter_stage for the data-saving stage and then
                        // for two stages after it, before finishing. These are socket messages and
                        // are not confirmed before the activity closes.
                        for (Schedule.Stage stage : schedule.stages) {
                            if (stage.name.equals("数据保存中")) {
                                enterStage(stage.index);
                                enterStage(stage.index + 2);
                                break;
                            }
                        }
                        finish();
                    }
                }, rightBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isBackPressed = false;
                    }
                });
                return;
            }
        } else {
            switch (currentStage.name) {
                case "课程准备中":
                case "课前预习":
                    rightBtn = "仍要退出";
                    middleBtn = "留在教室";
                    notice = "课程即将开始，现在退出可能会迟到，建议再耐心等待下哦！";
                    break;
                case "课间休息":
                    rightBtn = "去去就回";
                    middleBtn = "留在教室";
                    notice = "休息时间很短，不建议退出教室哦！";
                    break;
                case "回放制作中":
                    rightBtn = "确认";
                    middleBtn = "取消";
                    notice = "课程已经结束，别忘了查看PK结果、答题解析等内容哦~";
                    break;
                case "抢红包准备":
                case "抢红包结果":
                case "抢红包中":
                    rightBtn = "仍要退出";
                    middleBtn = "继续抢红包";
                    notice = "当前正在抢红包，退出将错过现金红包哦！";
                    break;
                default:
                    rightBtn = "仍要退出";
                    middleBtn = "继续上课";
                    notice = "当前正在上课中，退出将无法获得全勤学分，请不要退出教室哦！";
                    break;
            }
        }
        // Trial users leave directly once the class is in the post-class stage; otherwise they are
        // warned that re-entering restarts the class.
        if (isTrial) {
            if ("回放制作中".equals(currentStage.name)) {
                postLeaveRoom();
                finish();
            } else {
                showDialog("温馨提示", "退出后再次进入教室，课程需要重头开始。上完课程可以查看到老师评语和学习报告。", "退出教室", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postLeaveRoom();
                        finish();
                    }
                }, "继续上课", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isBackPressed = false;
                    }
                });
            }
        } else {
            showDialog(title, notice, middleBtn, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isBackPressed = false;
                }
            }, rightBtn, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postLeaveRoom();
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closed without a choice (Back or its close button): the user stays, and Back works again.
                    isBackPressed = false;
                }
            });
        }
    }

    /**
     * Tells the server the user left, using the room's leave_room link if present, with up to
     * three retries. The result is only logged. room must already be loaded.
     */
    public void postLeaveRoom() {
        if (room.links != null && room.links.containsKey("leave_room")) {
            com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonPost(room.links.get("leave_room"))
                    .retry(3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonElement>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JsonElement jsonElement) {
                            Logger.d("leave_room: " + jsonElement);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "leave_room");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    protected void stopWs() {
        super.stopWs();
    }

    /**
     * Socket envelope. data is inserted as raw text, so it must already be valid JSON;
     * sendWsMessage substitutes {} for null.
     */
    private static final String MESSAGE_FORMAT = "{\"type\":\"%s\",\"data\":%s}";







    /**
     * Drops the message while isConnected is false. Messages sent during a silent reconnect still
     * go to WsHelper because that path leaves the flag set.
     */
    private void sendWsMessage(String name, String json) {
        if (!isConnected) {
            return;
        }
        String message = String.format(MESSAGE_FORMAT, name, json == null ? "{}" : json);
        WsHelper.getInstance().sendWsMessage(message);
    }

    /**
     * Sends a ping every 10 s on a new thread, so sendPing and sendWsMessage run off the main
     * thread. Any older interval is stopped first, so only one runs.
     */
    private void setPingTimer() {
        stopPingTimer();
        //每10秒发一次ping
        Observable.interval(10000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                pingDisposable = d;
            }

            @Override
            public void onNext(@NonNull Long aLong) {
                sendPing();
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void stopPingTimer() {
        if (pingDisposable != null && !pingDisposable.isDisposed()) {
            pingDisposable.dispose();
        }
    }

    /**
     * Common failure path. With reconnect it closes the socket and retries after the back-off.
     * Without it, it marks the session disconnected, stops orientation and stage timing and posts
     * WsErrorEvent; invited sessions then close at once and others show an exit dialog.
     */
    private void showError(String hint, boolean reconnect) {
        stopPingTimer();
        handler.removeMessages(101);
        if (reconnect) {
            stopWs();
            //断线重连
            Logger.d("静默重连: " + hint);
            delayReconnect(true);
        } else {
            Logger.d("showError: " + hint);
            isConnected = false;
            disposeOritation();
            stopStageTimer();
            EventBus.getDefault().post(new WsErrorEvent());
            if (isInvite) {
                finish();
            } else {
                showDialog("温馨提示", hint, "退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Each failed attempt adds 5-9 s until the delay reaches 30 s. Example: 0, 7000, 13000, 21000,
     * 29000, 35000, after which it stays. The ceiling can therefore land anywhere from 30 to 39 s.
     */
    private void delayReconnect(boolean increase) {
        handler.removeMessages(107);
        if (increase && reconnectDelayTime < 30 * 1000) {
            reconnectDelayTime += randomTime();
        }
        Logger.d("delay " + reconnectDelayTime + "ms 后重连...");
        handler.sendEmptyMessageDelayed(107, reconnectDelayTime);
    }

    /**
     * nextInt(5) is 0-4, so the result is 5000 to 9000 ms in whole seconds.
     */
    private static long randomTime() {
        Random rand = new Random();
        return (rand.nextInt(5) + 5) * 1000;
    }

    /**
     * Maps server close codes to messages. Codes 3001-3007 are final, while 3008-3010 and unknown
     * codes reconnect silently. An instructor in the post-class stage ignores the close entirely.
     */
    @Override
    protected void handleWsClose(int code, String reason) {
        super.handleWsClose(code, reason);
        removeWxLoading();
        String hint;
        boolean reconnect = false;
        switch (code) {
            case 3001:
                hint = "网课不存在\n错误码：" + code;
                break;
            case 3002:
                hint = "网课没有开始\n错误码：" + code;
                break;
            case 3003:
                if (isOtt || answer_model) {
                    hint = "课程已经结束啦，下次再来";
                } else {
                    hint = "网课已经结束了\n错误码：" + code;
                }
                break;
            case 3004:
                hint = "没权限进入教室\n错误码：" + code;
                break;
            case 3005:
                hint = "需要登录\n错误码：" + code;
                break;
            case 3006:
                if (isOtt || answer_model) {
                    hint = "您已在其他设备登录，请退出或重新进入";
                } else {
                    hint = "已在其它设备登录\n错误码：" + code;
                }
                break;
            case 3007:
                hint = "课程已重置\n错误码：" + code;
                break;
            case 3008:
            case 3009:
            case 3010:
                hint = "正在为您重新连接...错误码：" + code;
                reconnect = true;
                break;
            default:
                hint = "未知错误 错误码：" + code;
                reconnect = true;
                break;
        }
        if (isSchoolInstructor && isCurrentStage("回放制作中")) {
            return;
        }
        showError(hint, reconnect);
    }

    /**
     * Before any successful open a failure is final and asks the user to leave; after one, it
     * reconnects silently.
     */
    @Override
    protected void handleWsFail(int code, String reason) {
        super.handleWsFail(code, reason);
        removeWxLoading();
        if (isConnectSuccess) {
            //断线重连
            showError("正在为您重新连接...\n错误码：" + code, true);
        } else {
            //连接报错，退出重试
            showError("连接异常，请退出重试", false);
        }
    }

    @Override
    protected void handleWsError(Throwable t) {
        super.handleWsError(t);
        removeWxLoading();
        if (isConnectSuccess) {
            //断线重连
            showError("连接异常，正在重新连接...", true);
        } else {
            //连接报错，退出重试
            showError("连接异常，请退出重试", false);
        }
    }

    /**
     * A frame may carry one JSON object or an array of them, and non-object array entries are
     * skipped. An exception in one entry abandons the rest of that frame and is only logged.
     */
    @Override
    protected void handleWsMessage(String text) {
        super.handleWsMessage(text);
        try {
            JsonElement root = new JsonParser().parse(text);
            if (root instanceof JsonObject) {
                handleJson(root.getAsJsonObject());
            } else if (root instanceof JsonArray) {
                JsonArray array = root.getAsJsonArray();
                for (JsonElement element : array) {
                    if (element instanceof JsonObject) {
                        handleJson(element.getAsJsonObject());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("socket消息处理出错");
        }
    }








    private void handleJson(JsonObject json) {
        // A message without "type" throws here; handleWsMessage catches it.
        String type = json.get("type").getAsString();
        log("处理Message: type=" + type);
        // restart the 30s watchdog (message 101) on every received message
        handler.removeMessages(101);
        Message pingMsg = handler.obtainMessage(101);
        handler.sendMessageDelayed(pingMsg, 30000);
        long now;
        long delay;
        switch (type) {
            case "welcome":
                JsonObject welcomeJson = json.get("data").getAsJsonObject();
                welcome = new Gson().fromJson(welcomeJson, Welcome.class);
                break;
            // Pong timing. realDelay is half of (local class time minus the server timestamp less
            // its delay). delayTime is chosen so that getCurrentTime equals now + realDelay at
            // this moment.
            case "pong":
                pongReceived++;
                now = json.get("data").getAsJsonObject().get("timestamp").getAsLong(); //服务器处理请求时间
                delay = json.get("data").getAsJsonObject().get("delay").getAsLong(); //请求网络延迟
                long realDelay = (getCurrentTime() - (now - delay)) / 2; //优化后网络延迟
                // Example: getCurrentTime 50000, now 49800, delay 100 gives realDelay
                // (50000-49700)/2 = 150. The offset is kept because delay is between 0 and 300 and
                // a check already happened.
                if (delay < 0 || delay > 2 * realDelay || !timeChecked) {
                    delayTime = now + realDelay + start_time - System.currentTimeMillis();
                    timeChecked = true;
                }
                int download = videoFragment == null ? 0 : videoFragment.getDownloadPercent();
                String txt = WxUtils.format("delay: %d 网络延迟: %d 时钟延迟: %d 视频缓存：%d%%", delay, realDelay, delayTime, download);
                if (WxUtils.DEBUG) {
                    delayText.setText(txt);
                }
                log(txt);
                if (pongReceived > 2 && delay > 2000) {
                    showTipsView("当前网络状态不佳，可能会影响答题得分");
                }
                initFirstStage();
                break;
            case "error":
                JsonObject errJson = json.get("data").getAsJsonObject();
                if (errJson.get("message") != null) {
                    final String s = errJson.get("message").getAsString();
                    log(s);
                    toast(s);
                    errorTimes++;
                }
                break;
            // Merges or replaces the schedule, records the first video, then tries the stage entry
            // that also waits for pong and room.
            case "schedule":
                JsonObject scheduleJson = json.get("data").getAsJsonObject();
                updateSchedule(new Gson().fromJson(scheduleJson, Schedule.class));
                hasSchedule = true;
                getFirstVideo();
                initFirstStage();
                break;
            // The server moved the class. The stage's start_at is updated first so that
            // stageChanged arms the timer from the server's time. An index outside the schedule is
            // ignored.
            case "enter_stage":
                JsonObject stageJson = json.get("data").getAsJsonObject();
                int index = stageJson.get("stage_index").getAsInt();
                long start_at = stageJson.get("start_at").getAsLong();
                if (schedule != null && schedule.stages.size() > index) {
                    Schedule.Stage stage = schedule.stages.get(index);
                    Logger.d("更新start_at：" + stage.start_at + ">>>" + start_at);
                    stage.start_at = start_at;
                    stageChanged(stage, false, false);
                }
                break;
            // Replaces the whole room. Its links overwrite the intent's http_urls, and a missing
            // link stores null.
            case "room":
                JsonObject roomJson = json.get("data").getAsJsonObject();
                this.room = new Gson().fromJson(roomJson, Room.class);
                if (room != null && room.links != null) {
                    http_urls.put("pk_info", room.links.get("pk_info"));
                    http_urls.put("class_score", room.links.get("class_score"));
                    http_urls.put("exercises_review", room.links.get("exercises_review"));
                    http_urls.put("next_lesson", room.links.get("next_lesson"));
                    http_urls.put("exercise", room.links.get("exercise"));
                    http_urls.put("survey", room.links.get("survey"));
                    http_urls.put("reward_task", room.links.get("reward_task"));
                }
                EventBus.getDefault().post(new RoomEvent());
                initFirstStage();
                break;
            // Class and lesson updates apply only once a room has been loaded; otherwise they are
            // dropped.
            case "class":
                JsonObject classJson = json.get("data").getAsJsonObject();
                Room.Class cls = new Gson().fromJson(classJson, Room.Class.class);
                if (room != null) {
                    room.cls = cls;
                    EventBus.getDefault().post(new RoomEvent());
                }
                break;
            case "lesson":
                JsonObject lsnJson = json.get("data").getAsJsonObject();
                Room.Lesson lsn = new Gson().fromJson(lsnJson, Room.Lesson.class);
                if (room != null) {
                    room.lesson = lsn;
                    EventBus.getDefault().post(new RoomEvent());
                }
                break;
            case "groups":
                JsonObject groupsJson = json.get("data").getAsJsonObject();
                Room groupsRoom = new Gson().fromJson(groupsJson, Room.class);
                if (this.room != null) {
                    this.room.groups = groupsRoom.groups;
                    EventBus.getDefault().post(new RoomEvent());
                }
                break;
            // Copies only the fields each update carries onto the matching room user; every user
            // is compared with every update. RoomEvent is posted once per message.
            case "users":
                JsonObject usersJson = json.get("data").getAsJsonObject();
                JsonArray users = usersJson.get("users").getAsJsonArray();
                if (this.room != null && users != null) {
                    for (Room.User u : this.room.users) {
                        for (JsonElement jsonElement : users) {
                            JsonObject user = jsonElement.getAsJsonObject();

                            long id = user.get("id").getAsLong();
                            if (id == u.id) {
                                if (user.has("correct_exercises_count")) {
                                    u.correct_exercises_count = user.get("correct_exercises_count").getAsInt();
                                }
                                if (user.has("correct_rate")) {
                                    u.correct_rate = user.get("correct_rate").getAsFloat();
                                }
                                if (user.has("exercises_correct_rate")) {
                                    u.exercises_correct_rate = user.get("exercises_correct_rate").getAsFloat();
                                }
                                if (user.has("current_score")) {
                                    u.current_score = user.get("current_score").getAsLong();
                                }
                                if (user.has("finished_exercises_count")) {
                                    u.finished_exercises_count = user.get("finished_exercises_count").getAsInt();
                                }
                                if (user.has("rank_in_class")) {
                                    u.rank_in_class = user.get("rank_in_class").getAsInt();
                                }

                                if (user.has("rank_in_group")) {
                                    u.rank_in_group = user.get("rank_in_group").getAsInt();
                                }
                                if (user.has("exercises_results")) {
                                    u.exercises_results = new Gson().fromJson(user.get("exercises_results"),
                                            new TypeToken<List<Long>>() {
                                            }.getType());
                                }
                            }
                        }
                    }
                    EventBus.getDefault().post(new RoomEvent());
                }
                break;
            // Adds the user to the group's list without duplicates and sets the user's group. The
            // event is posted even when no room is loaded.
            case "assign_group":
                JsonObject groupJson = json.get("data").getAsJsonObject();
                final long user_id = groupJson.get("user_id").getAsLong();
                final long group_id = groupJson.get("group_id").getAsLong();
                if (room != null) {
                    Room.Group group = room.getGroup(group_id);
                    if (group != null) {
                        if (!group.user_id_list.contains(user_id)) {
                            group.user_id_list.add(user_id);
                        }
                    }
                    Room.User nowUser = room.getUser(user_id);
                    if (nowUser != null) {
                        nowUser.group = group_id;
                    }
                }

                EventBus.getDefault().post(new AsignGroupEvent(user_id, group_id));

                break;

            // Room.User equality decides whether this is a new user or a returning one. A
            // returning user keeps the stored object, with only group and living updated.
            case "new_user_enter":
                JsonObject enterJson = json.get("data").getAsJsonObject();
                Room.User nowUser = new Gson().fromJson(enterJson, Room.User.class);
                if (room != null) {
                    if (room.users != null) {
                        boolean showDanmu = true;
                        if (!room.users.contains(nowUser)) {
                            room.users.add(nowUser);
                            log("add new user: " + nowUser);
                        } else {
                            log("update user: " + nowUser);
                            int indexOf = room.users.indexOf(nowUser);
                            Room.User oldUser = room.users.get(indexOf);
                            showDanmu = oldUser.living != nowUser.living;
                            oldUser.group = nowUser.group;
                            oldUser.living = nowUser.living;
                        }
                        // The enter notice and danmu appear for new users and for living-state
                        // changes, never for the local user.
                        if (showDanmu && nowUser.id != welcome.id) {
                            userEnterForIm(nowUser, isCurrentStage("课前预习") || isCurrentStage("课程准备中"));
                            showDanmuOnUserEnter(nowUser);
                        }
                    }

                    // Reads groups 0 and 1 by position, so a room with groups must hold at least
                    // two. A student is added to the matching list once.
                    if (room.groups != null && nowUser.isStudent()) {

                        Room.Group groupA = room.groups.get(0);
                        Room.Group groupB = room.groups.get(1);
                        if (nowUser.group == groupA.id && groupA.user_id_list != null) {
                            if (!groupA.user_id_list.contains(nowUser.id)) {
                                groupA.user_id_list.add(nowUser.id);
                            }
                        } else if (nowUser.group == groupB.id && groupB.user_id_list != null) {
                            if (!groupB.user_id_list.contains(nowUser.id)) {
                                groupB.user_id_list.add(nowUser.id);
                            }
                        }
                    }
                }
                EventBus.getDefault().post(new NewEnterEvent(nowUser));
                break;
            // The received user object replaces the stored one. A leave notice is shown only when
            // the living state changed or the user was unknown, and never for the local user.
            case "user_leave":
                JsonObject leaveJson = json.get("data").getAsJsonObject();
                Room.User leaveUser = new Gson().fromJson(leaveJson, Room.User.class);
                if (room != null && room.users != null) {
                    boolean showDanmu = true;
                    if (room.users.contains(leaveUser)) {
                        int indexOf = room.users.indexOf(leaveUser);
                        Room.User oldUser = room.users.get(indexOf);
                        showDanmu = oldUser.living != leaveUser.living;
                        room.users.set(indexOf, leaveUser);
                    } else {
                        room.users.add(leaveUser);
                    }
                    if (showDanmu && leaveUser.id != welcome.id) { //排除自己
                        showDanmuOnUserLeave(leaveUser);
                        userLeaveForIm(leaveUser);
                    }
                }
                EventBus.getDefault().post(new UserLeaveEvent(leaveUser.id));
                break;
            case "finished_group":
                JsonObject livingJson = json.get("data").getAsJsonObject();
                if (livingJson.has("users")) {
                    JsonArray living = livingJson.get("users").getAsJsonArray();
                    if (room != null && living != null) {
                        for (Room.User u : room.users) {
                            for (JsonElement jsonElement : living) {
                                JsonObject user = jsonElement.getAsJsonObject();
                                long id = user.get("id").getAsLong();
                                if (id == u.id && user.has("group")) {
                                    u.group = user.get("group").getAsLong();
                                }
                            }
                        }
                    }
                }
                break;
            // Results are kept only in the interrupt stages. In the result stage they are shown
            // 300 ms later. If they arrived earlier, stageChanged shows them on entering that
            // stage, so either order works.
            case "pk_summary":
                JsonObject pkJson = json.get("data").getAsJsonObject();
                Type type1 = new TypeToken<List<PkResult>>() {
                }.getType();
                JsonArray groupResults = pkJson.get("groups_results").getAsJsonArray();

                if (isCurrentStage("中断答题结果公示") || isCurrentStage("中断答题中")) {
                    pkSummaryData = new Gson().fromJson(groupResults, type1);
                }
                if (isCurrentStage("中断答题结果公示")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterruptResult();
                        }

                    }, 300);
                }
                break;

            case "finished_exercise":
                JsonObject finishedJson = json.get("data").getAsJsonObject();
                long finishedUserId = finishedJson.get("user_id").getAsLong();
                int stageIndex = finishedJson.get("stage_index").getAsInt();
                long current_score = finishedJson.get("score").getAsLong();
                long time_consume = finishedJson.get("time_consume").getAsLong();
                float correct_rate = finishedJson.get("correct_rate").getAsFloat();
                EventBus.getDefault().post(new FinishExerciseEvent(finishedUserId, stageIndex, current_score, time_consume, correct_rate));
                break;
            case "hong_bao_access":
                JsonObject hongBaoAccessJson = json.get("data").getAsJsonObject();

                String access = hongBaoAccessJson.get("access").getAsString();
                EventBus.getDefault().post(new HongBaoAccessEvent(access));
                break;
            case "hong_bao_content":
                JsonObject hongBaoContentJson = json.get("data").getAsJsonObject();
                long id = hongBaoContentJson.get("id").getAsLong();
                String content_type = hongBaoContentJson.get("content_type").getAsString();
                long count = hongBaoContentJson.get("count").getAsLong();
                EventBus.getDefault().post(new HongBaoContentEvent(id, content_type, count));

                break;
            // Only updates each user's permission to join; nothing is posted.
            case "prepare_hong_bao_falling":
                JsonObject prepareFallingJson = json.get("data").getAsJsonObject();
                JsonArray usersPreFalling = prepareFallingJson.get("users").getAsJsonArray();
                if (room != null && usersPreFalling != null) {
                    for (Room.User u : room.users) {
                        for (JsonElement jsonElement : usersPreFalling) {
                            JsonObject user = jsonElement.getAsJsonObject();

                            long userId = user.get("id").getAsLong();
                            if (userId == u.id) {
                                if (user.has("allowed_to_hong_bao")) {
                                    u.allowed_to_hong_bao = user.get("allowed_to_hong_bao").getAsBoolean();
                                }
                            }
                        }
                    }
                }

                break;


            // Copies each user's red-packet counts and title, then posts one HongBaoResultEvent.
            case "hong_bao_stop_falling":
                JsonObject stopFallingJson = json.get("data").getAsJsonObject();
                JsonArray usersStopFalling = stopFallingJson.get("users").getAsJsonArray();
                if (room != null && usersStopFalling != null) {
                    for (Room.User u : room.users) {
                        for (JsonElement jsonElement : usersStopFalling) {
                            JsonObject user = jsonElement.getAsJsonObject();

                            long userId = user.get("id").getAsLong();
                            if (userId == u.id) {
                                if (user.has("hong_bao_count")) {
                                    u.hong_bao_count = user.get("hong_bao_count").getAsInt();
                                }
                                if (user.has("hong_bao_title")) {
                                    u.hong_bao_title = user.get("hong_bao_title").getAsString();
                                }
                                if (user.has("total_hong_bao_count")) {
                                    u.total_hong_bao_count = user.get("total_hong_bao_count").getAsInt();
                                }
                            }
                        }
                    }
                    EventBus.getDefault().post(new HongBaoResultEvent());
                }
                break;

            case "send_hong_bao":
                JsonObject sendHongbaoJson = json.get("data").getAsJsonObject();
                long sendUserId = sendHongbaoJson.get("user_id").getAsLong();
                long send_count = sendHongbaoJson.get("count").getAsLong();
                String sendHongbaoType = sendHongbaoJson.get("content_type").getAsString();
                EventBus.getDefault().post(new SendHongbaoEvent(sendUserId, send_count, sendHongbaoType));

                break;


            // Needs a loaded room. The text goes to the IM list and appears as a red danmu.
            case "message_to_user":
                JsonObject msgJson = json.get("data").getAsJsonObject();
                long from_user_id = msgJson.get("from_user_id").getAsLong();
                String msg = msgJson.get("message").getAsString();
                addMsgToUseForIm(msg, room.getUser(from_user_id));
                showDanmu(msg, 0xffff0000);
                break;
            // Counts update at once. The sender's count is set from remaincount when the sender is
            // the local user. Display is queued so that bursts are spaced by flowerRunnable. The
            // early returns leave handleJson, which is safe because nothing follows the switch.
            case "flower_to_user":
                JsonObject flowerJson = json.get("data").getAsJsonObject();
                long target_user_id = flowerJson.get("target_user_id").getAsLong();
                long from_user_id1 = flowerJson.get("from_user_id").getAsLong();
                int remainCount = flowerJson.get("remaincount").getAsInt();
                if (room == null) return;
                Room.User targetUser = room.getUser(target_user_id);
                Room.User fromUser = room.getUser(from_user_id1);
                if (targetUser == null || fromUser == null) return;
                targetUser.flower_count++;
                EventBus.getDefault().post(new ReceiveFlowerEvent());
                if (from_user_id1 == welcome.id) {
                    fromUser.flower_count = remainCount;
                }
                flowerInfoList.add(flowerJson); //flower单独处理
                handleFlowerDelay();
                break;
            case "report_abuse":
                JsonObject abuseJson = json.get("data").getAsJsonObject();
                long u1 = abuseJson.get("target_user_id").getAsLong();
                long u2 = abuseJson.get("from_user_id").getAsLong();
                String message = abuseJson.get("message").getAsString();
                EventBus.getDefault().post(new AbuseEvent(u1, u2, message));
                break;
            // Only a ban aimed at the local user sets liftBanTime; duration is in seconds, so 600
            // means ten minutes from now.
            case "forbid_user_talk":
                JsonObject ban = json.get("data").getAsJsonObject();
                long userId = ban.get("target_user_id").getAsLong();
                long duration = ban.get("duration").getAsLong();
                if (userId == welcome.id) {
                    liftBanTime = System.currentTimeMillis() + duration * 1000;
                }
                break;
            case "unblock_user_talk":
                liftBanTime = 0;
                break;
            case "query_user_state":
                EventBus.getDefault().post(new QueryUserStatusEvent());
                break;
            case "dian_zan":
                JsonObject favorJson = json.get("data").getAsJsonObject();
                long favorUserId = favorJson.get("target_user_id").getAsLong();
                long favorSenderId = favorJson.get("from_user_id").getAsLong();
                EventBus.getDefault().post(new FavorEvent(favorUserId, favorSenderId));
                break;
            case "ping":
                break;
            // Recomputes each exercise's correct rate locally. For a school instructor, the
            // instructor's own entry is taken out of the counts.
            case "exercises_statistics":
                if (json.has("data") && json.get("data").isJsonObject() && json.get("data").getAsJsonObject().has("msg_data") && json.get("data").getAsJsonObject().get("msg_data").isJsonObject()) {
                    Set<Map.Entry<String, JsonElement>> entries = json.get("data").getAsJsonObject().get("msg_data").getAsJsonObject().entrySet();
                    if (entries != null) {
                        List<ExerciseCorrectRate> exerciseCorrectRates = new ArrayList<>();
                        Room.User nowUserEx = getRoomData().getUser(welcome.id);
                        for (Map.Entry entry : entries) {
                            if (entry != null) {
                                ExerciseCorrectRate exerciseCorrectRate = new Gson().fromJson((JsonElement) entry.getValue(), ExerciseCorrectRate.class);
                                exerciseCorrectRate.exerciseId = (String) entry.getKey();
                                if (exerciseCorrectRate.all_living_users != null && exerciseCorrectRate.correct_users != null) {


                                    List<Integer> all_users = exerciseCorrectRate.all_living_users;
                                    List<Integer> correct_usesr = exerciseCorrectRate.correct_users;
                                    // a school instructor is left out of the counts
                                    boolean isInCorrectUsers = false;
                                    boolean isInLivingUsers = false;
                                    if (isSchoolInstructor && nowUserEx.isInstructor()) {
                                        for (Integer correctUser : correct_usesr) {
                                            if (correctUser != null && nowUserEx.id == correctUser.intValue()) {
                                                isInCorrectUsers = true;
                                                break;
                                            }
                                        }
                                        if (!isInCorrectUsers) {
                                            for (Integer correctUser : all_users) {
                                                if (correctUser != null && nowUserEx.id == correctUser.intValue()) {
                                                    isInLivingUsers = true;
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        isInCorrectUsers = false;
                                        isInLivingUsers = false;
                                    }
                                    int liveUserCount;
                                    int correctUserCount;
                                    // Example: 11 living and 6 correct with the instructor among
                                    // the correct gives 5/10 = 0.5. With the instructor among the
                                    // living only, it gives 6/10 = 0.6. A living count of 0 or
                                    // less gives 0.
                                    if (isInCorrectUsers) {
                                        liveUserCount = all_users.size() - 1;
                                        correctUserCount = correct_usesr.size() - 1;
                                    } else if (isInLivingUsers) {
                                        liveUserCount = all_users.size() - 1;
                                        correctUserCount = correct_usesr.size();
                                    } else {
                                        liveUserCount = all_users.size();
                                        correctUserCount = correct_usesr.size();
                                    }

                                    float correctRate;
                                    if (liveUserCount <= 0) {
                                        correctRate = 0;
                                    } else {
                                        correctRate = correctUserCount / (liveUserCount * 1.0f);
                                    }
                                    exerciseCorrectRate.correct_rate = correctRate;
                                    exerciseCorrectRates.add(exerciseCorrectRate);
                                }
                            }
                        }
                        // The event is posted only when at least one exercise had both user lists.
                        if (exerciseCorrectRates.size() > 0) {
                            EventBus.getDefault().post(new ExerciseCorrectRateEvent(exerciseCorrectRates));
                        }
                    }
                }
                break;

            case "login_on_other_device":
            default:
                break;

        }
    }










    /**
     * Sends the class-clock time, which already includes the pong offset.
     */
    private void sendPing() {
        JsonObject object = new JsonObject();
        object.addProperty("timestamp", getCurrentTime());
        sendWsMessage("ping", object.toString());
    }

    private void sendPong(long timestamp) {
        long time = System.currentTimeMillis() - start_time;
        JsonObject object = new JsonObject();
        object.addProperty("timestamp", time);
        object.addProperty("delay", time - timestamp);
        sendWsMessage("pong", object.toString());
    }

    /**
     * With a schedule already held, only a partial schedule is requested; updateSchedule merges it
     * into the held one.
     */
    private void getSchedule(boolean isPartial) {
        String jsonData = null;
        if (isPartial) {
            JsonObject object = new JsonObject();
            object.addProperty("no_content", true);
            jsonData = object.toString();
        }
        sendWsMessage("get_schedule", jsonData);
    }

    public void getRoom() {
        sendWsMessage("get_room", null);
    }

    public void enterStage(int stageIndex) {
        enterStage(stageIndex, 0);
    }

    /**
     * Only asks the server to move the class; currentStage changes later, when an enter_stage
     * message or the stage timer calls stageChanged.
     */
    public void enterStage(int stageIndex, long passedTime) {
        JsonObject object = new JsonObject();
        object.addProperty("stage_index", stageIndex);
        object.addProperty("passed_time", passedTime);
        sendWsMessage("enter_stage", object.toString());
    }

    public void getExercisesStatistics() {
        sendWsMessage("get_exercises_statistics", null);
    }

    /**
     * Both ids are -1 until the room and its lesson or class have been received.
     */
    @Override
    public long getLessonId() {
        if (room != null && room.lesson != null) {
            return room.lesson.id;
        } else {
            return -1;
        }
    }

    @Override
    public long getClassId() {
        if (room != null && room.cls != null) {
            return room.cls.id;
        } else {
            return -1;
        }
    }

    void chooseGroup() {
        sendWsMessage("choose_group", null);
    }

    void dianZan(long userId, long id) {
        JsonObject object = new JsonObject();
        object.addProperty("target_user_id", userId);
        object.addProperty("from_user_id", id);
        sendWsMessage("dian_zan", object.toString());
    }

    void openHongBao(long id) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        sendWsMessage("open_hong_bao", object.toString());
    }

    void getHongBaoAccess() {
        sendWsMessage("get_hong_bao_access", null);
    }

    /**
     * Report cache progress and loading outcomes to the server over the socket; they are silently
     * dropped while disconnected.
     */
    void reportVideoCached(long timestamp) {
        JsonObject object = new JsonObject();
        object.addProperty("buffered_at", timestamp);
        sendWsMessage("video_buffered", object.toString());
    }

    void reportVideoLoading(long startAt, long endAt, boolean success) {
        JsonObject object = new JsonObject();
        object.addProperty("start_at", startAt);
        object.addProperty("end_at", endAt);
        object.addProperty("data_buffered", success);
        sendWsMessage("video_loading", object.toString());
    }


    /**
     * Records one answer. It is ignored before any stage is known. The answer is appended to
     * exercises for the playback summary, then posted to the room's submit_exercise link with
     * retries, or sent over the socket when there is no link.
     */
    @Override
    public void submitExercise(Exercise exercise, boolean isCorrect, String text, int score, long speed) {
        if (getCurrentStage() == null) {
            return;
        }
        if (!isSubmitExercise) {
            isSubmitExercise = isCorrect;
        }
        JsonObject object = new JsonObject();
        object.addProperty("exercise_id", exercise.id);
        object.addProperty("is_correct", isCorrect);
        object.addProperty("user_answer", text == null ? "" : text);
        object.addProperty("score", score);
        object.addProperty("speed", speed);
        exercises.add(object);

        HashMap<String, Object> map = new HashMap<>();
        map.put("exercise_id", exercise.id);
        map.put("stage_index", getCurrentStage().index);
        map.put("is_correct", isCorrect);
        map.put("user_answer", text == null ? "" : text);
        map.put("score", score);
        map.put("speed", speed);
        if (room.links != null && room.links.containsKey("submit_exercise")) {
            String submit_exercise = room.links.get("submit_exercise");
            com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonFieldPost(submit_exercise, map)
                    .retryWhen(new RetryWithTime())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonElement>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JsonElement jsonElement) {
                            Logger.d("submit_exercise: " + jsonElement);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "submit_exercise");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            sendWsMessage("submit_exercise", new Gson().toJson(map));
        }
    }

    void getPkSummary() {
        sendWsMessage("get_pk_summary", null);
    }

    void messageToRobot(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        sendWsMessage("message_to_robot", object.toString());
    }

    /**
     * Sends a private message over the socket and mirrors it in the local IM only if both users
     * are in the room.
     */
    public void messageToUser(long teacherId, String content) {
        JsonObject object = new JsonObject();
        object.addProperty("target_user_id", teacherId);
        object.addProperty("message", content);
        sendWsMessage("message_to_user", object.toString());

        Room.User user = room.getUser(welcome.id);
        Room.User friend = room.getUser(teacherId);
        if (user != null && friend != null) {
            sendPrivateMsgForIm(content, user, friend);
        }
    }

    public void flowerToUser(int numOfFlowers, long teacherId) {
        JsonObject object = new JsonObject();
        object.addProperty("target_user_id", teacherId);
        object.addProperty("count", numOfFlowers);
        sendWsMessage("flower_to_user", object.toString());
    }

    /**
     * duration is in seconds; the teacher dialog passes 600 and 7200.
     */
    public void banUser(long targetUserId, long duration) {
        JsonObject object = new JsonObject();
        object.addProperty("target_user_id", targetUserId);
        object.addProperty("group_id", im_group_id);
        object.addProperty("duration", duration);
        sendWsMessage("forbid_user_talk", object.toString());
    }

    public void unbanUser(long targetUserId) {
        JsonObject object = new JsonObject();
        object.addProperty("target_user_id", targetUserId);
        object.addProperty("group_id", im_group_id);
        sendWsMessage("unblock_user_talk", object.toString());
    }

    public void reportAbuse(String targetUserId, String msgSeq, String msgContent, String reason) {
        JsonObject object = new JsonObject();
        object.addProperty("target_user_id", targetUserId);
        object.addProperty("msg_seq", msgSeq);
        object.addProperty("msg_content", msgContent);
        object.addProperty("grp_id", im_group_id);
        object.addProperty("reason", reason);
        sendWsMessage("report_abuse", object.toString());
    }

    /**
     * Sends a friend request with a fixed greeting and toasts the server's description. There is
     * no error handler.
     */
    public void addFriend(Room.User friend) {
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi()
                .addFriend(String.valueOf(friend.id), "req", "\u8bf7\u52a0\u6211\u4e3a\u597d\u53cb\u5427\uff01")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FriendResult>() {
                    @Override
                    public void accept(FriendResult friendResult) throws Exception {
                        toast(friendResult.description);
                    }
                });
    }

    /**
     * Reports face-detection values with switchon always true.
     */
    public void uploadFaceStatus() {
        JsonObject object = new JsonObject();
        object.addProperty("switchon", true);
        object.addProperty("userpresent", userPresent);
        object.addProperty("focus", focus);
        sendWsMessage("upload_user_state", object.toString());
    }

    /**
     * Posts to the room's pause_lesson link when it exists; the response is only logged.
     */
    private void pauseStage() {
        if (room.links != null && room.links.containsKey("pause_lesson")) {
            String url = room.links.get("pause_lesson");
            com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonPost(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonElement>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JsonElement jsonElement) {
                            Logger.d("onNext: " + jsonElement);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "OnError");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * On success the dialog's button closes the activity; other replies show the description with
     * a plain OK. A missing or non-primitive retcode counts as failure, and network errors are
     * ignored.
     */
    public void requestPC(String data) {
        ApiHandler.getBaseApi().requestTokenFire("vschool_pc", data, String.valueOf(welcome.id), Utils.encodeString(ws_url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        if (jsonObject != null) {
                            String retcode = jsonObject.has("retcode") && jsonObject.get("retcode").isJsonPrimitive()
                                    ? jsonObject.get("retcode").getAsString() : "";
                            String description = "";
                            if (jsonObject.has("description")) {
                                description = jsonObject.get("description").getAsString();
                            }
                            if ("SUCC".equals(retcode)) {
                                showDialog("\u63d0\u793a", description, "\u786e\u5b9a", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            } else {
                                String finalDescription = description;
                                showDialog("\u63d0\u793a", finalDescription, "\u786e\u5b9a", null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A full schedule replaces the held one. A partial one is dropped when none is held; otherwise
     * it copies current_stage. For each listed stage it overwrites duration and start_at only when
     * positive, and content only when it is an object. Other fields, such as max_duration, keep
     * their old values.
     */
    private void updateSchedule(Schedule schedule) {
        if (!schedule.partial) {
            this.schedule = schedule;
        } else {
            if (this.schedule == null) {
                return;
            }
            this.schedule.current_stage = schedule.current_stage;
            for (Schedule.Stage stage : schedule.stages) {
                if (stage.index < this.schedule.stages.size()) {
                    Schedule.Stage oldStage = this.schedule.stages.get(stage.index);
                    if (stage.duration > 0) {
                        oldStage.duration = stage.duration;
                    }
                    if (stage.start_at > 0) {
                        oldStage.start_at = stage.start_at;
                    }
                    if (stage.content != null && stage.content instanceof JsonObject) {
                        oldStage.content = stage.content;
                    }
                }
            }
        }
    }

    /**
     * Preloads media for every stage whose name matches the escaped literal. It runs on the io
     * scheduler and parses each stage's content.exercises. Some files are downloaded synchronously
     * into the cache if absent. Image URLs from the question and answer parts go to GlideUtil on
     * the main thread.
     */
    private void preloadExercises() {
        Flowable.fromIterable(schedule.stages)
                .filter(new Predicate<Schedule.Stage>() {
                    @Override
                    public boolean test(Schedule.Stage stage) throws Exception {
                        return stage.name.equals("\u4e2d\u65ad\u7b54\u9898\u4e2d");
                    }
                })
                .map(new Function<Schedule.Stage, List<Exercise>>() {
                    @Override
                    public List<Exercise> apply(Schedule.Stage stage) throws Exception {
                        Type listType = new TypeToken<List<Exercise>>() {}.getType();
                        JsonObject content = (JsonObject) stage.content;
                        JsonArray exercises = content.get("exercises").getAsJsonArray();
                        List<Exercise> exerciseList = new Gson().fromJson(exercises, listType);
                        return exerciseList;
                    }
                })
                .flatMap(new Function<List<Exercise>, Flowable<Exercise>>() {
                    @Override
                    public Flowable<Exercise> apply(List<Exercise> exerciseList) throws Exception {
                        return Flowable.fromIterable(exerciseList);
                    }
                })
                .map(new Function<Exercise, List<String>>() {
                    @Override
                    public List<String> apply(Exercise exercise) throws Exception {
                        Context context = getApplicationContext();
                        List<String> stringList = new ArrayList<>();
                        if (exercise.question != null) {
                            // One attach_type value adds the attachment URL to the list for
                            // GlideUtil.preload; the other downloads the file to the cache.
                            // Reference files are downloaded whenever present.
                            if ("\u56fe\u7247".equals(exercise.question.attach_type)) {
                                stringList.add(exercise.question.attach);
                            } else if ("\u8bed\u97f3".equals(exercise.question.attach_type)) {
                                File file = FileUtil.getCachedFile(context, exercise.question.attach);
                                if (!file.exists()) {
                                    Logger.d("downloadFile:" + exercise.question.attach);
                                    NetworkUtil.downloadFile(getOkHttpClient(), exercise.question.attach, file);
                                }
                            }
                            if (!TextUtils.isEmpty(exercise.question.reference)) {
                                File file = FileUtil.getCachedFile(context, exercise.question.reference);
                                if (!file.exists()) {
                                    Logger.d("downloadFile:" + exercise.question.reference);
                                    NetworkUtil.downloadFile(getOkHttpClient(), exercise.question.reference, file);
                                }
                            }
                        }
                        if (exercise.options != null) {
                            for (Exercise.OptionsBean optionsBean : exercise.options) {
                                if (optionsBean.content_type.equals("\u56fe\u7247")) {
                                    stringList.add(optionsBean.content);
                                }
                            }
                        }
                        if (exercise.source_sequence != null) {
                            for (Exercise.ContentBean contentBean : exercise.source_sequence) {
                                if (contentBean.content_type.equals("\u56fe\u7247")) {
                                    stringList.add(contentBean.content);
                                }
                            }
                        }
                        if (exercise.destination_sequence != null) {
                            for (Exercise.ContentBean contentBean : exercise.destination_sequence) {
                                if (contentBean.content_type.equals("\u56fe\u7247")) {
                                    stringList.add(contentBean.content);
                                }
                            }
                        }
                        return stringList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests everything at once. A failure in any exercise ends the stream
                        // with onError, so later exercises are not preloaded.
                        s.request(Long.MAX_VALUE);
                        preloadDisposable = s;
                    }

                    @Override
                    public void onNext(List<String> urls) {
                        for (String url : urls) {
                            Logger.d("preload:" + url);
                            GlideUtil.preload(getApplicationContext(), url);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        Logger.e("onError:" + t);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Enters the first stage once the pong, the schedule and the room have all arrived.
     */
    private void initFirstStage() {
        if (pongReceived == 0) {
            return;
        }
        if (!hasSchedule) {
            return;
        }
        if (room == null) {
            return;
        }

        // Runs once per connection. It copies the saved face state, removes the loading cover, and
        // enters the stage the schedule marks as current, with restore set.
        if (needInitStage) {
            needInitStage = false;

            Room.User user = room.getUser(welcome.id);
            if (user != null && user.face_detect_state != null) {
                focus = user.face_detect_state.focus;
                userPresent = user.face_detect_state.userpresent;
            }

            removeWxLoading();

            log("\u7f51\u8bfe\u6210\u529f\u5f00\u542f...");
            stageChanged(findCurrentStage(), true, false);

            mCanShowGuide = true;

            // Once per activity: starts preloading, shows tips after 500 ms, checks guides and
            // subscribes to orientation.
            if (!isFirstTime) {
                isFirstTime = true;
                preloadExercises();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTips();
                    }
                }, 500);
                checkAudioPermission();
                checkShowGuide();
                subscribeOritation();
            }
            // Outside the two stages named by these escaped literals, the screen turns to
            // landscape and stays locked for 3 s.
            if (!isCurrentStage("\u8bfe\u524d\u9884\u4e60") && !isCurrentStage("\u8bfe\u7a0b\u51c6\u5907\u4e2d")) {
                setLandScrape();
                lockScreen(true);
                handler.removeCallbacks(unLockScreenRunnable);
                handler.postDelayed(unLockScreenRunnable, 3000);
            }
            // The camera, and the instructor's classmates panel, start except in the first
            // literal's stage, and except in the second literal's stage on tablets.
            if ((!isCurrentStage("\u8bfe\u524d\u9884\u4e60") && (!isCurrentStage("\u8bfe\u7a0b\u51c6\u5907\u4e2d") || !WxUtils.isTablet(this)))) {
                if (isSchoolInstructor) {
                    initQuestionsClassmates();
                }
                initCamera();
            }

            if ((!WxUtils.isTablet(this)) && ((isCurrentStage("\u89c6\u9891\u6388\u8bfe") || isCurrentStage("\u8bfe\u95f4\u4f11\u606f")))) {
                initCamera();
            }

        }
    }

    /**
     * Called each second of the stage timer with the remaining count. After notifying the
     * fragments it runs per-stage work: a countdown shown at 10 or below, a stage skip at 1 when
     * no students are present, preparing the interrupt result at 3, or recording playback coverage
     * in video stages.
     */
    @Override
    protected void onStageTimerTick(int count) {
        Logger.i("onStageTimerTick: " + count);
        notifyFragmentTick(count);
        if (isCurrentStage("\u8bfe\u524d\u9884\u4e60")) {
            if (count <= 10) {
                showCountDownTime(count);
                if (count == 1) {
                    if (noStudent()) {
                        // Jumps four stages ahead and clears the countdown when the timer reaches
                        // 1 with no students.
                        enterStage(currentStage.index + 4);
                        showCountDownTime(0);
                    }
                }
            }
        } else if (isCurrentStage("\u4e2d\u65ad\u7b54\u9898\u4e2d")) {
            if (count == 3) {
                interuptResultHelper.initInteruptResult();
            }
            if (count == 1) {
                if (noStudent()) {
                    // Jumps two stages ahead at 1 when no students are present.
                    enterStage(currentStage.index + 2);
                }
            }
        } else if (isCurrentStage("\u62a2\u7ea2\u5305\u51c6\u5907")) {
            if (count <= 5) {
                showCountDownTime(count);
            }
        } else if (isVideoStage()) {
            updatePlayPercent();
        } else {
            if (viewCountDownLayout != null) {
                viewCountDownLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A current_stage of -1 maps to the first stage; indices past the end map to the last.
     */
    private Schedule.Stage findCurrentStage() {
        Logger.i("findCurrentStage\uff1a" + schedule.current_stage);
        if (schedule.current_stage == -1) {
            return schedule.stages.get(0);
        }
        // Clamp an index past the end to the last stage
        if (schedule.current_stage >= schedule.stages.size()) {
            return schedule.stages.get(schedule.stages.size() - 1);
        }
        return schedule.stages.get(schedule.current_stage);
    }


    /**
     * Records the first stage whose name matches either escaped literal as the first video, with
     * its start time; stages are checked in schedule order.
     */
    private void getFirstVideo() {
        if (schedule == null || schedule.stages == null) {
            return;
        }
        for (Schedule.Stage stage : schedule.stages) {
            if (stage.name.equals("\u89c6\u9891\u6388\u8bfe") || stage.name.equals("\u8bfe\u95f4\u4f11\u606f")) {
                first_video = new Gson().fromJson(stage.content, Video.class);
                first_video_start = stage.start_at;
                Logger.d("\u89c6\u9891\u5730\u5740\u83b7\u53d6\uff1a" + first_video.url);
                return;
            }
        }
    }

    public Video getFirst_video() {
        return first_video;
    }

    /**
     * Sums the maximum durations of the interrupt stages that still lie ahead.
     */
    private void calLeftInterruptTime() {
        leftInterruptTime = 0;
        for (Schedule.Stage stage : schedule.stages) {
            if (stage.name.equals("\u4e2d\u65ad\u7b54\u9898\u4e2d") || stage.name.equals("\u4e2d\u65ad\u7b54\u9898\u7ed3\u679c\u516c\u793a")) {
                if (currentStage == null || currentStage.index < stage.index) {
                    leftInterruptTime += stage.max_duration;
                }
            }
        }
        log("\u8ba1\u7b97\u5269\u4f59\u7b54\u9898\u65f6\u95f4: " + leftInterruptTime);
    }

    /**
     * Milliseconds since start_time on the offset-corrected clock. Example: start_time 1000000,
     * local time 1060000 and delayTime 500 give 60500.
     */
    public long getCurrentTime() {
        return System.currentTimeMillis() + delayTime - start_time;
    }

    /**
     * Time since the first video stage began. It is 0 before that point and 0 when the first
     * video's start is unknown.
     */
    public long getClassTime() {
        long time = getCurrentTime() - first_video_start;
        if (time <= 0) time = 0;
        if (first_video_start == 0) time = 0;
        return time;
    }

    public long getVideoTime() {
        if (videoFragment != null) {
            return videoFragment.getVideoCurrentPosition();
        }
        return 0;
    }

    public long getVideoDuration() {
        if (videoFragment != null) {
            return videoFragment.getVideoDuration();
        }
        return 0;
    }

    /**
     * Remaining video time plus the interrupt time still ahead; 0 before a video fragment exists.
     */
    public long getLeftTime() {
        if (videoFragment != null) {
            return videoFragment.getVideoLeft() + leftInterruptTime;
        }
        return 0;
    }


                /**
                 * When the stage timer runs out, moves locally to the next stage with timer set,
                 * except in the post-class stage. The current stage must not be the last one.
                 */
                @Override
    protected void onStageTimerFinished() {
        Logger.i("onStageTimerFinished");
        if (schedule == null) {
            return;
        }
        if (!isCurrentStage("回放制作中")) {
            if (currentStage == null) {
                return;
            }
            stageChanged(schedule.stages.get(currentStage.index + 1), false, true);
        }
    }

    /**
     * Passes the tick to every fragment and helper that shows stage time; nothing happens while
     * the stage is unknown.
     */
    private void notifyFragmentTick(int s) {
        if (currentStage == null) {
            return;
        }
        if (liveFragment != null) {
            liveFragment.onStageTimeTick(currentStage, s);
        }
        if (videoFragment != null) {
            videoFragment.onStageTimeTick(currentStage, s);
        }
        if (mainFragment != null) {
            mainFragment.onStageTimeTick(currentStage, s);
        }
        if (fullscreenFragment != null) {
            fullscreenFragment.onStageTimeTick(currentStage, s);
        }
        if (interuptResultHelper != null) {
            interuptResultHelper.onStageTimeTick(currentStage, s);
        }
    }

    private void onForceFullScreen() {
        EventBus.getDefault().post(new ForceFullScreenEvent());
    }


    //延迟指定时间后初始化视频界面
    private void delayInitVideo(long delayTime) {
        // Creates the player after the delay if there is none yet: an ExoVideoFragment on the
        // first video with hasVideo, otherwise the TV fragment. The video stage can then call
        // setVideoStart on the existing player instead of creating one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasVideo) {
                    if (videoFragment == null && first_video != null) {
                        if (TextUtils.isEmpty(video_url)) {
                            video_url = ChangeLineHelper.getRealVideoUrl(WangXiaoActivity.this, first_video.url);
                        }
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        videoFragment = createVideoFragment(false, video_url, first_video.video_start_at, useSysCache);
                        transaction.replace(R.id.video_frame, videoFragment);
                        transaction.commitAllowingStateLoss();
                    }

                } else {
                    if (tvPlayFragment == null) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        tvPlayFragment = TvPlayFragment.newInstance();
                        transaction.replace(R.id.video_frame, tvPlayFragment);
                        transaction.commitAllowingStateLoss();
                    }
                }

            }
        }, delayTime);
    }



    /**
     * Builds the interrupt quiz from the current stage's content.exercises. useOldVersion picks
     * the fragment class, and the list is handed over by calling setExerciseList by name through
     * Reflect.
     */
    private void showInterrupt() {
        Type type = new TypeToken<List<Exercise>>(){}.getType();
        JsonObject jsonObject = (JsonObject) currentStage.content;
        Logger.d("showInterrupt: " + jsonObject);
        JsonArray jsonArray = jsonObject.get("exercises").getAsJsonArray();
        List<Exercise> exerciseList = new Gson().fromJson(jsonArray, type);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (useOldVersion) {
            fullscreenFragment = new InteruptFragment();
        }else{
            fullscreenFragment = new InteruptFragmentNew();
        }
        Reflect.on(fullscreenFragment).call("setExerciseList", exerciseList);
        transaction.replace(R.id.fullscreen_frame, fullscreenFragment, "中断答题中");
        transaction.commitAllowingStateLoss();
        interuptResultHelper.hide();
    }

    /**
     * Shows the result only in the result stage and only when isSubmitAndDataRight allows it; the
     * stage content must hold is_prepare_interrupt.
     */
    private void showInterruptResult() {
        if (!isCurrentStage("中断答题结果公示")) {
            return;
        }
        if (!isSubmitAndDataRight()) {
            return;
        }
        Logger.d("wzp show exercise data", "currentStage data :" + new Gson().toJson(currentStage));
        boolean is_prepare_interrupt = ((JsonObject) currentStage.content).get("is_prepare_interrupt").getAsBoolean();
        interuptResultHelper.show(is_prepare_interrupt, pkSummaryData);
    }

    /**
     * Finds the local user's rank in their own group. That is entry 1 when the group id matches
     * it, otherwise entry 0. A correct submission with score 0 hides the result and marks it as
     * skipped.
     */
    private boolean isSubmitAndDataRight() {
        Room.User myinfo = getRoomData().getUser(welcome.id);
        //已提交但得分为0时，不显示中断答题结果页
        if (myinfo != null) {
            PkResult myRes = pkSummaryData.get(0);
            List<PkResult.Rank> ranks = myinfo.group == pkSummaryData.get(1).group_id ? pkSummaryData.get(1).rank : myRes.rank;
            if (ranks != null) {
                for (PkResult.Rank res : ranks) {
                    if (res.user_id == welcome.id) {
                        Logger.d("wzp show exercise data", "my rank:" + new Gson().toJson(res));
                        if (res.score == 0 && isSubmitExercise) {
                            isPassedInterruptResult = true;
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Instructors get the waiting screen and its music; students get the preparation screen. Any
     * fullscreen overlay is removed.
     */
    private void showPrepare() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isSchoolInstructor) {
            startBgMusic();
            liveFragment = WaitStudentFragment.newInstance();
        }else{
            liveFragment = PrepareFragment.newInstance();
        }
        transaction.replace(R.id.live_frame, liveFragment, "课程准备中");
        if (fullscreenFragment != null) {
            transaction.remove(fullscreenFragment);
            fullscreenFragment = null;
        }
        transaction.commitAllowingStateLoss();
        interuptResultHelper.hide();
    }

    //显示课前预览
    public void showPreview(){
        // Shows the pre-class screen. It clears any race state to 0 and restarts the stage music.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        liveFragment = PreviewFragment.newInstance();
        transaction.replace(R.id.live_frame, liveFragment, "课前预习");
        if (fullscreenFragment != null) {
            transaction.remove(fullscreenFragment);
            fullscreenFragment = null;
        }
        transaction.commitAllowingStateLoss();
        interuptResultHelper.hide();
        race_state = 0;
        stopAllBgMusic();
        startBgMusic();
    }


    /**
     *
     * @param stage 需要切换的场景
     * @param restore 传给课后界面的参数
     * @param timer 是否为定时倒计时引起的
     */
    private void stageChanged(Schedule.Stage stage, boolean restore, boolean timer) {
        // The index check blocks moving backwards only when allowStageFallback is false.
        String reason = timer ? "定时器" : "websocket";
        log("场景切换: " + currentStage + " -> " + stage + ", 原因：" + reason);
        if (stage == null) {
            return;
        }
        if (!allowStageFallback && currentStage != null && stage.index < currentStage.index) {
            Logger.d("不允许场景后退，直接返回");
            return;
        }
        // Clamps the time already spent in the stage. Example with max_duration 60000: passed
        // -5000 becomes 0 and the timer runs 60000. Passed 70000 becomes 60000, leaving 0, so no
        // timer is set. Passed -800 is kept, giving 60800.
        long now = getCurrentTime();
        long passedInStage = now - stage.start_at;
        log("max_duration:" + stage.max_duration + ", start_at:" + stage.start_at + ", delayTime:" + delayTime + ", passTime:" + passedInStage);
        if (passedInStage < -1000) {
            Logger.e("wrong stage passed time: " + passedInStage);
            passedInStage = 0;
        }
        if (passedInStage > stage.max_duration) {
            Logger.e("wrong stage passed time: " + passedInStage);
            passedInStage = stage.max_duration;
        }
        long restTillTime = stage.max_duration - passedInStage;
        // The timer is re-armed before the equality check, so a repeated enter_stage for the
        // current stage still corrects its remaining time.
        if (restTillTime > 0) {
            log("设置定时：" + restTillTime);
            startStageTimer(restTillTime);
        }

        if (stage.equals(currentStage)) {
            Logger.d("同一场景不切换，更新定时器");
            // 就是同一个场景
            return;
        }

        // currentStage is set first so that calLeftInterruptTime counts only the interrupt stages
        // after it.
        currentStage = stage;
        calLeftInterruptTime();
        switch (stage.name) {
            case "课程准备中":
                showPrepare();
                handleFullscreen(false);
                break;
            case "课前预习":
                // The preview and race request start only when no race is running.
                if (race_state == 0) {
                    handleFullscreen(false);
                    showPreview();
                    delayInitVideo(10000);
                    requestRaces();
                }
                showClassCode();
                break;
            case "学员翻牌中":
            case "学员翻牌结果":
            case "分组结果公示":
                handleFullscreen(false);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The three grouping stages share one FenZuFragment; it and its music are created
                // only on entering the first of them.
                if (liveFragment == null || !(liveFragment instanceof FenZuFragment)) {
                    liveFragment = FenZuFragment.newInstance();
                    transaction.replace(R.id.live_frame, liveFragment, "学员翻牌中");
                    stopAllBgMusic();
                    startBgMusic();
                }
                if (fullscreenFragment != null) {
                    transaction.remove(fullscreenFragment);
                    fullscreenFragment = null;
                }
                transaction.commitAllowingStateLoss();
                delayInitVideo(2000);
                interuptResultHelper.hide();
                showClassCode();
                break;
            // Video and rest: drop the live and fullscreen fragments, then reuse the player with
            // the stage's start point or create one. Tips deferred during an interrupt are shown
            // here.
            case "视频授课":
            case "课间休息":
                checkShowGuide();
                stopAllBgMusic();
                pkSummaryData = null;
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                if (liveFragment != null) {
                    transaction.remove(liveFragment);
                    liveFragment = null;
                }
                if (fullscreenFragment != null) {
                    transaction.remove(fullscreenFragment);
                    fullscreenFragment = null;
                }
                if (hasVideo) {
                    Video _v = new Gson().fromJson(stage.content, Video.class);
                    if (_v != null) {
                        if (videoFragment == null) {
                            if (TextUtils.isEmpty(video_url)) {
                                video_url = ChangeLineHelper.getRealVideoUrl(this, _v.url);
                            }
                            videoFragment = createVideoFragment(false, video_url, _v.video_start_at, useSysCache);
                            transaction.replace(R.id.video_frame, videoFragment);
                        } else {
                            Logger.d("video_start_at=" + _v.video_start_at);
                            videoFragment.setVideoStart(_v.video_start_at);
                        }
                    }
                } else {
                    if (tvPlayFragment == null) {
                        tvPlayFragment = TvPlayFragment.newInstance();
                        transaction.replace(R.id.video_frame, tvPlayFragment);
                    }
                }
                transaction.commitAllowingStateLoss();
                if (showTipsLater) {
                    showTips();
                    showTipsLater = false;
                }
                showControlBar(true);
                interuptResultHelper.hide();
                handleFullscreen(false);
                if (isPassedInterruptResult) {
                    isPassedInterruptResult = false;
                    showTipsView("当前网络状态不佳，可能会影响答题得分");
                }
                if (isSchoolInstructor) {
                    initQuestionsClassmates();
                }
                initCamera();
                showClassCode();
                break;
            // The interrupt quiz forces fullscreen landscape and closes guides, selector, dialogs
            // and score explanation. preSeek prepares the video for what follows.
            case "中断答题中":
                handleFullscreen(true);
                GuideHelper.hideGuide();
                if (isPortrait()) {
                    setLandScrape();
                }
                stopAllBgMusic();
                onForceFullScreen();
                hideUserSelector();
                pkSummaryData = null;
                showInterrupt();
                if (videoFragment != null) {
                    videoFragment.preSeek();
                }
                hideIMDialog();
                hideScoreExplain();
                break;
            case "中断答题结果公示":
                handleFullscreen(true);
                GuideHelper.hideGuide();
                if (isPortrait()) {
                    setLandScrape();
                }
                stopAllBgMusic();
                onForceFullScreen();
                hideUserSelector();
                if(pkSummaryData != null) {
                    showInterruptResult();
                }
                if (videoFragment != null) {
                    videoFragment.preSeek();
                }
                break;
            case "布置作业":
                if (mainFragment != null){
                    mainFragment.hideQrCode();
                }
                handleFullscreen(false);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                stopAllBgMusic();
                startBgMusic();
                liveFragment = ZuoYeFragment.newInstance();
                transaction.replace(R.id.live_frame, liveFragment, "布置作业");
                if (fullscreenFragment != null) {
                    transaction.remove(fullscreenFragment);
                    fullscreenFragment = null;
                }
                transaction.commitAllowingStateLoss();
                interuptResultHelper.hide();
                showClassCode();
                break;
            // Red-packet stages replace any player with the red-packet overlay; phones also drop
            // the camera.
            case "抢红包准备":
            case "抢红包中":
                if (mainFragment != null){
                    mainFragment.hideQrCode();
                }
                handleFullscreen(false);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                if (liveFragment == null || !(liveFragment instanceof HongBaoPrepareFragment)) {
                    liveFragment = HongBaoPrepareFragment.newInstance();
                    transaction.replace(R.id.live_frame, liveFragment, "抢红包准备");
                }
                stopAllBgMusic();
                startBgMusic();
                if (fullscreenFragment == null || !(fullscreenFragment instanceof HongBaoFragment)) {
                    fullscreenFragment = HongBaoFragment.newInstance();
                }
                transaction.replace(R.id.fullscreen_frame, fullscreenFragment, "抢红包中");
                if (hasVideo) {
                    if (videoFragment != null) {
                        transaction.remove(videoFragment);
                        videoFragment = null;
                    }
                }else{
                    if (tvPlayFragment != null) {
                        transaction.remove(tvPlayFragment);
                        tvPlayFragment = null;
                    }
                }
                transaction.commitAllowingStateLoss();
                hideUserSelector();
                interuptResultHelper.hide();
                if (!WxUtils.isTablet(this)){
                    destroyCamera();
                }
                break;
            case "抢红包结果":
                handleFullscreen(false);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                if (fullscreenFragment != null) {
                    transaction.remove(fullscreenFragment);
                    fullscreenFragment = null;
                }
                if (liveFragment == null || !(liveFragment instanceof HongBaoPrepareFragment)) {
                    liveFragment = HongBaoPrepareFragment.newInstance();
                }
                transaction.replace(R.id.live_frame, liveFragment, "抢红包准备");
                transaction.commitAllowingStateLoss();

                interuptResultHelper.hide();
                break;
            // In invite mode the activity closes after 60 s unless a touch cancels MSG 109 first.
            case "回放制作中":
            {

                if (mainFragment != null){
                    mainFragment.hideQrCode();
                }
                if (isInvite){
                    handler.sendEmptyMessageDelayed(109, 60 * 1000);
                }
                handleFullscreen(false);
                stopAllBgMusic();
                startBgMusic();
                liveFragment = KeHouFragment.newInstance(restore);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.live_frame, liveFragment, "回放制作中");
                if (fullscreenFragment != null) {
                    transaction.remove(fullscreenFragment);
                    fullscreenFragment = null;
                }
                transaction.commitAllowingStateLoss();
                interuptResultHelper.hide();
                showClassCode();
                break;
            }
            // Pause only removes the fullscreen overlay and music; the live fragment and player
            // stay.
            case "暂停中":
            {
                Logger.d("暂停:"+stage.content);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                stopAllBgMusic();
                if (fullscreenFragment != null) {
                    transaction.remove(fullscreenFragment);
                    fullscreenFragment = null;
                }
                transaction.commitAllowingStateLoss();
                interuptResultHelper.hide();
                showClassCode();
                break;
            }
        }
        // Stages missing from the switch only update currentStage, the camera state and listeners.
        notifyVideoState(stage.name);
        EventBus.getDefault().post(new StageChangeEvent(stage));
    }

    public boolean isLessonFinish() {
        return isCurrentStage("回放制作中");
    }

    /**
     * Picks a one-off tip from the local user's is_later flag and the stage. In interrupt stages
     * the tip is deferred through showTipsLater. OTT devices show none.
     */
    private void showTips() {
        if (isOtt) {
            return;
        }
        String tips = null;
        int isLater = 0;
        Room.User me;
        if(room != null && room.users != null){
            for(int i=0; i < room.users.size(); i++) {
                me = room.users.get(i);
                if (me.id == welcome.id) {
                    isLater = me.is_later;
                    break;
                }
            }
        }

        if (isCurrentStage("课间休息") && isLater != 0) {
            tips = "当前处在课间休息，下半场即将开始，下次不要迟到了！";
        } else if (isCurrentStage("视频授课") && isLater != 0) {
            tips = "当前处在上课中，下次不要迟到了哦！";
        } else if (isCurrentStage("中断答题中") || isCurrentStage("中断答题结果公示")) {
            showTipsLater = true;
        } else if (isCurrentStage("抢红包准备") || isCurrentStage("抢红包中") ||
                isCurrentStage("抢红包结果") || isCurrentStage("回放制作中") || isCurrentStage("数据保存中")) {
            tips = "当前课程已经结束，稍后可以观看回放！";
        }
        if (tips != null) {
            showTipsView(tips);
        }
    }





    /**
     * Only instructors see the class code; it is written once, the first time the view is made
     * visible.
     */
    private void showClassCode() {
        if (isSchoolInstructor && classCodeView.getVisibility() != View.VISIBLE) {
            classCodeView.setVisibility(View.VISIBLE);
            Spanny spanny = new Spanny("上课码\n")
                    .append(getClassCode(), new StyleSpan(Typeface.BOLD), new RelativeSizeSpan(1.5f));
            classCodeView.setText(spanny);
        }
    }

    /**
     * Reads invitation_code from the preparation stage's content; returns "" when absent. It needs
     * a loaded schedule.
     */
    public String getClassCode() {
        for (Schedule.Stage stage : schedule.stages) {
            if (stage.name.equals("课程准备中")) {
                JsonObject content = stage.content.getAsJsonObject();
                if (content.has("invitation_code")) {
                    return content.get("invitation_code").getAsString();
                }
            }
        }
        return "";
    }

    /**
     * Fullscreen stages hide the status bar, close input and lock orientation. Leaving them
     * unlocks and shows the status bar unless mode 2 is active.
     */
    private void handleFullscreen(boolean isFullscreen) {
        if (isFullscreen) {
            showStatusBar(false);
            resetInput();
            lockScreen(true);
        } else {
            if (screenMode != 2) {
                showStatusBar(true);
            }
            lockScreen(false);
        }
    }

    public void startBgMusic() {
        if (currentStage == null) {
            return;
        }
        String stage = currentStage.name;
        playStageBgMusic(stage);
    }

    /**
     * Chooses the music asset for a stage name. The post-class stage passes -1 for students
     * outside invite mode and 1 otherwise. Stages not listed start no music.
     */
    public void playStageBgMusic(String stage) {
        switch (stage) {
            case "课程准备中":
                if (isSchoolInstructor) {
                    playBgMusic("01课前预习-背景音乐.mp3");
                }
                break;
            case "课前预习":
                playRaceBgMusic();
                break;
            case "分组结果公示":
            case "学员翻牌中":
            case "学员翻牌结果":
                playBgMusic("02分组-背景音乐.mp3");
                break;
            case "布置作业":
                playBgMusic("04布置作业-背景音乐.mp3");
                break;
            case "抢红包准备":
            case "抢红包中":
                playBgMusic("05抢红包-背景音乐.mp3");
                break;
            case "回放制作中":
                playBgMusic("08公布结果-背景音乐.mp3", !isSchoolInstructor && !isInvite ? -1 : 1);
                break;
        }
    }

    /**
     * Race music follows race_state: the first race (index 0) gets one waiting file, later races
     * another. State 3 plays nothing.
     */
    private void playRaceBgMusic() {
        switch (race_state) {
            case 0:
                playBgMusic("01课前预习-背景音乐.mp3");
                break;
            case 1:
                playBgMusic(getCurrentRaceIndex() == 0 ? "01预习-等待竞答35s版.mp3" : "01预习-等待竞答10s版.mp3");
                break;
            case 2:
                playBgMusic("01预习-答题中.mp3");
                break;
            case 4:
                playBgMusic("01预习-等待竞答35s版.mp3");
                break;
        }
    }

    /**
     * Reuses the selector fragment by resetting it; it is created and added only once.
     */
    private void initSelectUserFragment() {
        if (selectUserFragment != null) {
            selectUserFragment.reset();
        } else {
            selectUserFragment = SelectUserFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.user_select_frame, selectUserFragment)
                    .commitAllowingStateLoss();

        }
    }

    /**
     * Forwards player state to the overlay and live fragments. While the video plays
     * (playWhenReady with state 3), other audio is muted. Otherwise volume returns to 1 unless the
     * activity is paused.
     */
    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
        if (fullscreenFragment != null) {
            fullscreenFragment.playStateChange(playWhenReady, playbackState);
        }
        if (liveFragment != null) {
            liveFragment.playStateChange(playWhenReady, playbackState);
        }
        if (playWhenReady && playbackState == 3) { // 播放中时静音
            setVolumeAll(0);
        } else if (!isPaused) {
            setVolumeAll(1);
        }
    }

    @Override
    public void playUpdate(long currentPosition, long pastPosition, long duration) {
        super.playUpdate(currentPosition, pastPosition, duration);
        if (liveFragment != null) {
            liveFragment.playUpdate(currentPosition, pastPosition, duration);
        }
    }

    /**
     * Hides the control bar before showing the selector so that the two do not overlap; Back
     * closes it first.
     */
    public void showUserSelector() {
        forceHideControlBar();
        isUserSelectShow = true;
        userSelectLayout.setVisibility(View.VISIBLE);
        initSelectUserFragment();
    }

    public void hideUserSelector() {
        if (selectUserFragment != null) {
            selectUserFragment.hideInput();
        }
        isUserSelectShow = false;
        userSelectLayout.setVisibility(View.GONE);
    }

    /**
     * Skipped when danmu is disabled. It needs mainFragment from init step 1, then applies the
     * stage's danmu setting and the current mode's visibility.
     */
    private void initDanmu() {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        if (hasIM) {
            DanMuHelper.getInstance().showDanmu();
        }
        DanMuHelper.getInstance().initDanmu();
        mainFragment.changeDanmuByStage();
        changeDanmuVisible();
    }

    /**
     * Danmu is hidden in portrait mode and shown in both landscape modes.
     */
    public void changeDanmuVisible() {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        if (getScreenMode() == 0) {
            DanMuHelper.getInstance().setDanmuVisible(false);
        } else {
            DanMuHelper.getInstance().setDanmuVisible(true);
        }
    }

    @Override
    public void toggleControlBar() {
        toggleControlBar(false);
    }

    @Override
    public void toggleControlBar(boolean isLonePress) {
        if (mainFragment != null && !mainFragment.isDetached()) {
            mainFragment.toggleControlBar();
        }
    }

    // 显示或隐藏控制条
    private void showControlBar(boolean isAnimation) {
        // true shows the bar with its animation; false closes input and hides it.
        if (mainFragment != null && !mainFragment.isDetached()) {
            if (isAnimation) {
                mainFragment.showControlBar();
            } else {
                mainFragment.resetInput();
                mainFragment.hideControlBar();
            }
        }
    }

    private void forceHideControlBar() {
        if (mainFragment != null && !mainFragment.isDetached()) {
            mainFragment.resetInput();
            mainFragment.hideControlBar();
        }
    }

    // 刷新阶段控制按钮
    private void refreshControlBar(boolean isVideo, boolean isFullscreen) {
        // Shows the stage controls in playback. They align to the parent in fullscreen and to the
        // video otherwise. Buttons are enabled by stage, with the D-pad focus on the one that
        // makes sense. Seek buttons are enabled only while playing.
        if (isVideo) {
            stageControlLayout.setVisibility(View.VISIBLE);
            if (isFullscreen) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) stageControlLayout.getLayoutParams();
                params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                stageControlLayout.setLayoutParams(params);
            } else {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) stageControlLayout.getLayoutParams();
                params.rightToRight = R.id.content_layout;
                stageControlLayout.setLayoutParams(params);
            }
            if (isVideoOrPauseStage()) {
                stagePlayBtn.setEnabled(true);
                stageFRBtn.setEnabled(isPlaying);
                stageFFBtn.setEnabled(isPlaying);
                stagePlayBtn.requestFocus();
            } else if (isCurrentStage("课前预习")) {
                stagePlayBtn.setEnabled(false);
                stageFRBtn.setEnabled(false);
                stageFFBtn.setEnabled(true);
                stageFFBtn.requestFocus();
            } else if (isCurrentStage("回放制作中")) {
                stagePlayBtn.setEnabled(false);
                stageFRBtn.setEnabled(true);
                stageFFBtn.setEnabled(false);
                stageFRBtn.requestFocus();
            } else {
                stagePlayBtn.setEnabled(false);
                stageFRBtn.setEnabled(true);
                stageFFBtn.setEnabled(true);
                stageFFBtn.requestFocus();
            }
        } else {
            if (!isFullscreen) {
                stageControlLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stage controls exist only in playback, and not in preparation, grouping or post-class
     * stages.
     */
    private boolean showControl() {
        return playback && !isCurrentStage("课程准备中") && !isCurrentStage("学员翻牌中")
                && !isCurrentStage("分组结果公示") && !isCurrentStage("学员翻牌结果") && !isCurrentStage("回放制作中");
    }

    /**
     * Updates the play/pause icon only in a video or pause stage. Play is enabled only when the
     * player is ready; the seek buttons only while playing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePlayState(PlayStateEvent event) {
        isPlaying = event.playWhenReady && event.playbackState == 3;
        Logger.d("handlePlayState:" + isPlaying);
        if (isVideoOrPauseStage()) { // 视频授课或者课间休息才需要控制播放控件状态
            stagePlayBtn.setImageResource(isPlaying ? R.drawable.stage_pause : R.drawable.stage_play);
            stagePlayBtn.setEnabled(event.playbackState == 3);
            stageFFBtn.setEnabled(isPlaying);
            stageFRBtn.setEnabled(isPlaying);
        }
    }

    @Override
    public boolean isControlBarLocked() {
        return mainFragment != null && mainFragment.isLocked;
    }

    /**
     * Share screenshot source: the quiz overlay during the interrupt stage, otherwise a copy of
     * the live frame's drawing cache, otherwise a video frame. The last case needs a video
     * fragment.
     */
    @Override
    protected Bitmap getScreenBitmap() {
        Bitmap bitmap;
        if (isCurrentStage("中断答题中") && fullscreenFragment != null) {
            bitmap = fullscreenFragment.getScreenShot();
        } else if (liveFragment != null) {
            liveLayout.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(liveLayout.getDrawingCache());
            liveLayout.setDrawingCacheEnabled(false);
        } else {
            bitmap = videoFragment.captureVideoShot();
        }
        return bitmap;
    }

    /**
     * Places the screenshot preview 200dp wide at the bottom-left of the video, 8dp from its
     * edges.
     */
    @Override
    protected void addScreenShotLayout(View screenShotLayout) {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(Utils.dp2px(this, 200), ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Utils.dp2px(this, 8);
        params.bottomMargin = Utils.dp2px(this, 8);
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = R.id.content_layout;
        rootLayout.addView(screenShotLayout, params);
    }

    /**
     * Leaving the foreground stops camera, volume and music; onResume restores them, with the
     * camera after a 500 ms delay.
     */
    @Override
    protected void onPause() {
        super.onPause();
        log("退到后台");
        stopCamera();
        setVolumeAll(0);
        stopAllBgMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("回到前台");
        startCamera();
        setVolumeAll(1);
        startBgMusic();
    }

    /**
     * Restarts the 500 ms flower delay so that only one flowerRunnable is pending.
     */
    protected void handleFlowerDelay() {
        handler.removeCallbacks(flowerRunnable);
        handler.postDelayed(flowerRunnable, 500);
    }

    // 显示新手引导
    public void checkShowGuide() {
        // Guides need a live connection and a lesson, and are never shown during the interrupt
        // quiz or any race state from 1 to 4.
        if (isConnected && room != null && room.lesson != null && !isCurrentStage("中断答题中") && race_state != 1 && race_state != 2 && race_state != 3 && race_state != 4) {
            GuideHelper.showWxGuide(this, room.lesson.id);
        }
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    /**
     * 切换直播线路
     */
    public void changeLine() {
        // Manual switching works only during video and rest stages and at most once per 10 s.
        if (!isCurrentStage("视频授课") && !isCurrentStage("课间休息")) {
            toast("仅在课程直播中可切换线路");
            return;
        }
        if (System.currentTimeMillis() - changeLineTime < 10000L) {
            toast("请不要频繁切换线路");
            return;
        }
        changeLineHelper.changeLine(false);
    }

     /**
      * Automatic events compare the downloaded file length with the expected size, fetching sizes
      * first when either cached value is 0. Manual events just rebuild the player with the
      * requested cache mode. Nothing happens when fullscreen is forced.
      */
     @Subscribe(threadMode = ThreadMode.MAIN)
    public void autoChangeLine(ChangeLineEvent event) {
        if (forceFullscreen) { // 不做自动恢复处理
            return;
        }
        if (event.autoChange) {
            String videoId = HttpUrl.parse(first_video.url).queryParameter("video");
            long localize = PreferenceUtil.getVideoSize(this, videoId);
            long hd = PreferenceUtil.getVideoSizeHD(this, videoId);
            if (localize == 0 || hd == 0) {
                getVideoSize(event, videoId);
            } else {
                checkVideoSize(event, localize, hd);
            }
        } else {
            changeVideoUrl(event.useSysCache);
        }
    }

    /**
     * 检测视频文件大小是否符合，不符合则切换线路
     */
    private void checkVideoSize(ChangeLineEvent event, long localize, long hd) {
        // URLs with vga=HD are checked against the HD size. A mismatch flags a log upload and
        // switches line automatically.
        long videoSize = event.url.contains("vga=HD") ? hd : localize;
        if (event.length != videoSize) {
            Logger.d(WxUtils.format("视频文件大小不符，应为：%d，实际：%d", videoSize, event.length));
            needUploadLog = true;
            changeLineHelper.changeLine(true);
        } else {
            Logger.d("视频文件大小一致");
        }
    }

    /**
     * Fetches both expected sizes with three retries, caches them under the response's video id,
     * then checks. A malformed reply is only logged.
     */
    private void getVideoSize(ChangeLineEvent event, String videoId) {
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonGet(Utils.getBaseUrl(this) + "/api/app/video-size?video=" + videoId)
                .retry(3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject resp) {
                        try {
                            long localize = resp.get("size").getAsLong();
                            long hd = resp.get("hd_size").getAsLong();
                            String videoId = resp.get("video_id").getAsString();
                            PreferenceUtil.saveVideoSize(WangXiaoActivity.this, videoId, localize);
                            PreferenceUtil.saveVideoSizeHD(WangXiaoActivity.this, videoId, hd);
                            Logger.d(WxUtils.format("视频大小：%d，hd大小：%d", localize, hd));
                            checkVideoSize(event, localize, hd);
                        } catch (Exception e) {
                            Logger.e(e, "getVideoSize");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("获取视频大小失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 启动自动修复页面，并移除当前视频页
     */
    public void startAutoFix() {
        // Opens the repair screen for the first video and shuts the proxy down. It removes the
        // player and clears videoFragment, so the next video stage creates a new one.
        fixTimes++;
        Intent intent = new Intent(this, AutoFixActivity.class);
        intent.putExtra("origin_url", first_video.url);
        intent.putExtra("fix_times", fixTimes);
        startActivity(intent);
        VideoProxy.shutdown();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(videoFragment);
        transaction.commitAllowingStateLoss();
        videoFragment = null;
    }

    /**
     * 按当前阶段切换视频地址，地址和参数都未改变时返回false
     */
    public boolean changeVideoUrl(boolean useSysCache) {
        // Returns false when neither the URL nor the cache mode would change. Video and rest
        // stages use their own video, and preview and preparation use the first video. Other
        // stages switch nothing but still return true.
        boolean equal = this.useSysCache == useSysCache;
        this.useSysCache = useSysCache;
        Video video = null;
        if (isCurrentStage("视频授课") || isCurrentStage("课间休息")) { // 视频授课和课间休息时切换线路
            video = new Gson().fromJson(currentStage.content, Video.class);
        } else if (isCurrentStage("课前预习") || isCurrentStage("课程准备中")) {
            video = first_video;
        }
        if (video != null) {
            video_url = ChangeLineHelper.getRealVideoUrl(this, video.url);
            if (equal && videoFragment != null && video_url.equals(videoFragment.getUrl())) {
                Logger.d("url未改变，参数未改变，不需要切换: " + video_url);
                return false;
            }
            changeVideoUrl(video_url, video.video_start_at, useSysCache);
        }
        return true;
    }

    /**
     * Rebuilds the Exo player from video_url, which the caller has just set, and records the
     * switch time used by changeLine's 10 s limit.
     */
    private void changeVideoUrl(String url, int startAt, boolean useSysCache) {
        Logger.d("切换线路: " + url + ", 使用系统下载=" + useSysCache);
        changeLineTime = System.currentTimeMillis();
        VideoProxy.shutdown();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        videoFragment = createVideoFragment(false, video_url, startAt, useSysCache);
        videoFragment.changeLoadingText("直播线路切换中...");
        transaction.replace(R.id.video_frame, videoFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * useSystemPlayer picks MediaVideoFragment, otherwise ExoVideoFragment.
     */
    private VideoFragment createVideoFragment(boolean useSystemPlayer, String url, int startAt, boolean useSystemCache) {
        return useSystemPlayer ? MediaVideoFragment.newInstance(url, startAt, useSystemCache) : ExoVideoFragment.newInstance(url, startAt, useSystemCache);
    }

    /**
     * Rebuilds the player with the requested player type during video and rest stages, always with
     * the system cache enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void autoChangePlayer(ChangePlayerEvent event) {
        if (isCurrentStage("视频授课") || isCurrentStage("课间休息")) {
            Logger.d("切换播放器, useSystemPlayer=" + event.useSystemPlayer);
            Video video = new Gson().fromJson(currentStage.content, Video.class);
            video_url = ChangeLineHelper.getRealVideoUrl(this, video.url);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            videoFragment = createVideoFragment(event.useSystemPlayer, video_url, video.video_start_at, true);
            videoFragment.changeLoadingText("播放器切换中...");
            transaction.replace(R.id.video_frame, videoFragment);
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * Shows a user card. rank_in_group is zero-based, so rank_in_group + 1 is passed to
     * formatInteger, and -1 shows as "--".
     */
    public void showUserDetail(final Room.User user) {
        hideIMDialog();
        baseNiceDialog = JalrorixNiceDialog.init().setLayoutId(R.layout.layout_wx_fenzu_user_detail)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                        TextView tvName = (TextView) holder.getView(R.id.user_name);
                        TextView tvScore = (TextView) holder.getView(R.id.user_score);
                        ImageView ivHead = (ImageView) holder.getView(R.id.user_head);
                        TextView tvCurrentScore = (TextView) holder.getView(R.id.tvCurrentScore);
                        TextView tvCurrentRank = (TextView) holder.getView(R.id.tvCurrentRank);
                        holder.getView(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideIMDialog();
                            }
                        });

                        tvName.setText(user.name);
                        tvScore.setText(WxUtils.format("勋章 %d枚    学分 %d分", user.achieve_count, user.class_score));
                        tvCurrentScore.setText(WxUtils.format("%d分", user.current_score));
                        tvCurrentRank.setText(user.rank_in_group == -1 ? "--" : WxUtils.format("第%s", WxUtils.formatInteger(user.rank_in_group + 1)));
                        GlideUtil.loadImage(WangXiaoActivity.this, user.head_img, R.drawable.wx_default_icon,
                                R.drawable.wx_default_icon, false, 4, ivHead);
                    }
                })
                .setOutCancel(true)
                .setWidth(300)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(getSupportFragmentManager());
    }

    public void showZhuJiaoDetail(final int identity) {
        hideIMDialog();
        baseNiceDialog = JalrorixNiceDialog.init().setLayoutId(R.layout.layout_wx_zhujiao_detail)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                        TextView tvName = (TextView) holder.getView(R.id.zhujiao_name);
                        ImageView ivHead = (ImageView) holder.getView(R.id.zhujiao_head);
                        TextView tvTitle = (TextView) holder.getView(R.id.zhujiao_title);
                        TextView tvInfo = (TextView) holder.getView(R.id.tvZhuJiaoInfo);
                        tvInfo.setMovementMethod(new ScrollingMovementMethod());
                        ImageView ivBg = (ImageView) holder.getView(R.id.ivZhuJiaoBg);
                        TextView tvFavorRate = (TextView) holder.getView(R.id.tvFavorRate);
                        TextView tvFlowerCount = (TextView) holder.getView(R.id.tvFlowerCount);
                        holder.getView(R.id.ivZhuJiaoClose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideIMDialog();
                            }
                        });
                        Room room = getRoomData();
                        if (room != null && room.lesson != null) {
                            String bg;
                            String name;
                            String head;
                            String favorRateStr;
                            String des;
                            String title;
                            int flowerCount;
                            // identity: 0 = AI instructor, 1 = instructor, otherwise teacher
                            if (identity == 0) {
                                Room.User user = WangXiaoActivity.this.room.getUser(WangXiaoActivity.this.room.lesson.AI_instructor_id);
                                flowerCount = user != null ? user.flower_count : 0;
                                bg = room.lesson.AI_instructor_full_body_shot;
                                name = room.lesson.AI_instructor_name;
                                head = room.lesson.AI_instructor_head_img;
                                favorRateStr = room.lesson.AI_instructor_favorable_good_rate;
                                des = room.lesson.AI_instructor_introduction;
                                title = room.lesson.AI_instructor_sign;
                            } else if (identity == 1) {
                                Room.User user = WangXiaoActivity.this.room.getUser(WangXiaoActivity.this.room.lesson.instructor_id);
                                flowerCount = user != null ? user.flower_count : 0;
                                bg = room.lesson.instructor_full_body_shot;
                                name = room.lesson.instructor_name;
                                head = room.lesson.instructor_head_img;
                                favorRateStr = room.lesson.instructor_favorable_good_rate;
                                des = room.lesson.instructor_introduction;
                                title = room.lesson.instructor_sign;
                            } else {
                                Room.User user = WangXiaoActivity.this.room.getUser(WangXiaoActivity.this.room.lesson.teacher_id);
                                flowerCount = user != null ? user.flower_count : 0;
                                bg = room.lesson.teacher_full_body_shot;
                                name = room.lesson.teacher_name;
                                head = room.lesson.teacher_head_img;
                                favorRateStr = room.lesson.teacher_favorable_good_rate;
                                des = room.lesson.teacher_introduction;
                                title = room.lesson.teacher_sign;
                            }
                            // The rate string is parsed exactly and rounded half-up to one
                            // decimal, so "97.25" shows as "97.3%". A null or non-numeric rate
                            // throws here.
                            BigDecimal favorRate = new BigDecimal(favorRateStr);
                            GlideUtil.loadImage(WangXiaoActivity.this, bg, R.drawable.wx_zhujiao_alert_ai_bg, R.drawable.wx_zhujiao_alert_ai_bg, false, 1, ivBg);
                            tvName.setText(name);
                            tvFlowerCount.setText(WxUtils.format("%s朵", Utils.formatCount(WangXiaoActivity.this, flowerCount)));
                            tvFavorRate.setText(WxUtils.format("%s%%", String.valueOf(favorRate.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue())));
                            tvInfo.setText(des);
                            tvTitle.setText(title);
                            GlideUtil.loadImage(WangXiaoActivity.this, head, R.drawable.wx_default_icon,
                                    R.drawable.wx_default_icon, false, 4, ivHead);
                        }
                    }
                })
                .setOutCancel(true)
                .setWidth(300)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(getSupportFragmentManager());
    }

    /**
     * Shows the score explanation and hides it after 2 s through MSG 106; repeated calls restart
     * the delay.
     */
    public void showScoreExplain() {
        handler.removeMessages(106);
        tvScoreExplain.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(106, 2000);
    }

    private void hideScoreExplain() {
        tvScoreExplain.setVisibility(View.GONE);
    }

    /**
     * Values 1 to 10 show COUNT_DOWN_NUMBER[timer - 1] with a scale-and-fade transition and a tick
     * sound; for example, 3 uses the third image. Any other value hides the overlay.
     */
    public void showCountDownTime(int timer) {
        if (viewCountDownLayout == null) {
            viewCountDownLayout = (FrameLayout) findViewById(R.id.viewCountdownLayout);
            ivCountDown = (ImageView) viewCountDownLayout.findViewById(R.id.wx_iv_count_down);
        }
        if (timer > 0 && timer <= 10) {
            viewCountDownLayout.setVisibility(View.VISIBLE);
            ivCountDown.setVisibility(View.GONE);
            playSound("05抢红包-倒计时.mp3");
            ivCountDown.setImageResource(COUNT_DOWN_NUMBER[timer - 1]);
            if (!isOldDevice()) {
                TransitionSet transitionSet = new TransitionSet()
                        .addTransition(new Scale(3.5f))
                        .addTransition(new Fade())
                        .setInterpolator(new FastOutLinearInInterpolator());
                TransitionManager.beginDelayedTransition(viewCountDownLayout, transitionSet);
            }
            ivCountDown.setVisibility(View.VISIBLE);
        } else {
            viewCountDownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Student menu, shown only when IM status is 2. Student users get a menu with an empty first
     * slot and a report entry that leads to the reason picker; other users get no dialog.
     */
    public void showStudentDialog(final String messageId, final String msgContent, final Room.User user, final boolean hasReport) {
        if (user == null) {
            return;
        }
        if (getImStatus() != 2) {
            return;
        }
        View.OnClickListener friendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend(user);
            }
        };
        View.OnClickListener inform = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAbuseReasonDialog(messageId, msgContent, user);
            }
        };
        boolean isStudent = user.isStudent();
        String[] menus = null;
        View.OnClickListener[] listeners = null;
        if (hasReport && isStudent) {
            menus = new String[]{null, "举报"};
            listeners = new View.OnClickListener[]{null, inform};
        } else if (!hasReport && isStudent) {
            menus = new String[]{null, "举报"};
            listeners = new View.OnClickListener[]{null, inform};
        } else {
            return;
        }
        hideIMDialog();
        baseNiceDialog = DialogUtil.showTwoLineSixBtnDialog(this,
                user.name, "", menus, listeners, true, user.head_img, R.drawable.wx_default_icon);
    }

    /**
     * Teacher menu for a user, shown only when IM status is 2. When the message has been reported,
     * the delete entry is left out. Bans last 600 s or 7200 s.
     */
    public void showTeacherDialog(final String messageId, final String msgContent, final Room.User user, final boolean isSelf, final boolean hasReport) {
        if (user == null) {
            return;
        }
        if (getImStatus() != 2) {
            return;
        }
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMsg(messageId, user);
            }
        };
        View.OnClickListener banOneListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banUser(user.id, 10 * 60);
            }
        };
        View.OnClickListener banCourseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banUser(user.id, 2 * 60 * 60);
            }
        };
        View.OnClickListener privateMsgListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new TriggerPrivateMessageEvent(user));
            }
        };
        View.OnClickListener friendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend(user);
            }
        };
        View.OnClickListener unbanListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbanUser(user.id);
            }
        };
        String[] menus = null;
        View.OnClickListener[] listeners = null;
        if (isSelf) {
            if (hasReport) {
                menus = new String[]{"私信", "禁言十分钟", "禁言整节课", "解除禁言"};
                listeners = new View.OnClickListener[]{privateMsgListener, banOneListener, banCourseListener, unbanListener};
            } else {
                menus = new String[]{"私信", "撤除消息", "禁言十分钟", "禁言整节课", "解除禁言"};
                listeners = new View.OnClickListener[]{privateMsgListener, deleteListener, banOneListener, banCourseListener, unbanListener};
            }
        } else {
            if (hasReport) {
                menus = new String[]{"私信", "禁言十分钟", "禁言整节课", "解除禁言"};
                listeners = new View.OnClickListener[]{privateMsgListener, banOneListener, banCourseListener, unbanListener};
            } else {
                menus = new String[]{"私信", "禁言十分钟", "撤除消息", "禁言整节课", "解除禁言"};
                listeners = new View.OnClickListener[]{privateMsgListener, banOneListener, deleteListener, banCourseListener, unbanListener};
            }
        }
        hideIMDialog();
        baseNiceDialog = DialogUtil.showTwoLineSixBtnDialog(this,
                user.name, "", menus, listeners, true, user.head_img, R.drawable.wx_default_icon);
    }

    /**
     * Instructor menu with only the delete entry, shown when IM status is 2.
     */
    public void showInstructorDialog(final String messageId, final Room.User user) {
        if (user == null) {
            return;
        }
        if (getImStatus() != 2) {
            return;
        }
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMsg(messageId, user);
            }
        };
        String[] menus = new String[]{"撤除消息"};
        View.OnClickListener[] listeners = new View.OnClickListener[]{deleteListener};
        hideIMDialog();
        baseNiceDialog = DialogUtil.showTwoLineSixBtnDialog(this,
                user.name, "", menus, listeners, true, user.head_img, R.drawable.wx_default_icon);
    }

    /**
     * Only a dialog that is showing is dismissed and its reference cleared.
     */
    protected void hideIMDialog() {
        if (baseNiceDialog != null && baseNiceDialog.getDialog() != null && baseNiceDialog.getDialog().isShowing()) {
            baseNiceDialog.dismissAllowingStateLoss();
            baseNiceDialog = null;
        }
    }

    /**
     * Builds one danmu from mixed text and mentions. Smiley codes are turned into images, and a
     * mention of the local user (id "nmb_" + own id) is coloured. When any smiley or self-mention
     * is present, showDanmu is told the text contains images.
     */
    @Override
    public void showDanmuAt(List<AtInfo> atInfos) {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        Spanny spanny = new Spanny();
        boolean hasSmiles = false;
        for (AtInfo info : atInfos) {
            if (info.type == 0) {
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(info.content);
                boolean result = TimSmileUtils.addSmiles(this, spannable);
                if (!hasSmiles && result) {
                    hasSmiles = true;
                }
                spanny.append(spannable);
            }
            if (info.type == 1) {
                if (info.userId != null && info.userId.equals("nmb_" + welcome.id)) {
                    spanny.append("@" + info.nickName + " ", new ForegroundColorSpan(0xFF00B9FF));
                    hasSmiles = true;
                } else {
                    spanny.append("@").append(info.nickName).append(" ");
                }
            }
        }
        DanMuHelper.getInstance().showDanmu(spanny, Color.WHITE, hasSmiles);
    }

    /**
     * Flower notice with an inline flower icon, drawn in red.
     */
    public void showDanmuOnFlower(Room.User to, Room.User from, int flowers) {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        Spanny spanny = new Spanny()
                .append(from.name).append("送给").append(to.name)
                .append("鲜花").append("[鲜花]",
                        new ImageSpanAlignCenter(this, R.drawable.wx_send_flower));
        DanMuHelper.getInstance().showDanmu(spanny, Color.RED, true);
    }

    private void showDanmuOnUserEnter(Room.User user) {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        Spanny spanny = new Spanny()
                .append(user.name, new ForegroundColorSpan(0xFF00B9FF)).append("进入教室");
        DanMuHelper.getInstance().showDanmu(spanny, 0xFF00B9FF, true);
    }

    private void showDanmuOnUserLeave(Room.User user) {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        Spanny spanny = new Spanny()
                .append(user.name, new ForegroundColorSpan(0xFF00B9FF)).append("离开教室");
        DanMuHelper.getInstance().showDanmu(spanny, 0xFF00B9FF, true);
    }

    /**
     * Type 1 is white, 2 red and 3 light blue; other types are ignored.
     */
    @Override
    protected void showDanmuOfType(String content, int type) {
        if (type == 1) {
            showDanmu(content, Color.WHITE);
        } else if (type == 2) {
            showDanmu(content, Color.RED);
        } else if (type == 3) {
            showDanmu(content, 0xFF00B9FF);
        }
    }

    private void showDanmu(String content, int color) {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(content);
        boolean isSmile = TimSmileUtils.addSmiles(this, spannable);
        DanMuHelper.getInstance().showDanmu(spannable, color, isSmile);
    }

    public void setDanmuShow(boolean show) {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        DanMuHelper.getInstance().setDanmuShow(show);
    }

    public CameraFragment getCameraFragment() {
        return cameraFragment;
    }

    /**
     * Fetches the race list from race_url with three retries and parses it on the io thread; it is
     * skipped when race_url is empty.
     */
    private void requestRaces() {
        if (TextUtils.isEmpty(race_url)) {
            log("race_url为空");
            return;
        }
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonGet(getRealUrl(race_url))
                .retry(3)
                .map(new Function<JsonObject, Races>() {
                    @Override
                    public Races apply(JsonObject o) throws Exception {
                        log("requestRaces: " + o);
                        return new Gson().fromJson(o, Races.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Races>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Races races) {
                        parseRaces(races);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        log("race_url error: " + e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Chooses the race to show: the first with status 进行中, else the first with 未开始. Example:
     * statuses ended, 未开始, 未开始 pick index 1. When every race has ended, nothing is requested.
     */
    private void parseRaces(Races races) {
        this.races = races;
        log("race总共场次：" + races.total);
        raceResults = new Races.Result[races.total];
        currentRaceIndex = -1;
        int firstUnstart = -1;
        for (int i = 0; i < races.races.size(); i++) {
            if ("进行中".equals(races.races.get(i).status)) {
                currentRaceIndex = i;
                break;
            } else if ("未开始".equals(races.races.get(i).status)) {
                if (firstUnstart == -1) {
                    firstUnstart = i;
                    log("该场未开始：" + i);
                }
            } else {
                log("该场已结束：" + i);
            }
        }
        if (currentRaceIndex == -1) {
            log("未找到进行中场次");
            if (firstUnstart != -1) {
                log("选择下一个未开始场次");
                currentRaceIndex = firstUnstart;
            }
        }
        if (currentRaceIndex == -1) {
            log("全部场次都已结束");
            return;
        }
        log("选择场次：" + currentRaceIndex);
        requestRace(currentRaceIndex, true);
    }


    /**
     * Fetches one race's details, replaces its entry in the list, then parses it.
     */
    private void requestRace(final int index, final boolean isFirst) {
        Races.Race race = this.races.races.get(index);
        String url = getRealUrl(race.url);
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonGet(url).retry(3).map(new Function<JsonObject, Races.Race>() {
            @Override
            public Races.Race apply(JsonObject jsonObject) throws Exception {
                return new Gson().fromJson(jsonObject, Races.Race.class);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Races.Race>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Races.Race race) {
                WangXiaoActivity.this.races.races.set(index, race);
                WangXiaoActivity.this.parseRace(index, race, isFirst);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                WangXiaoActivity.this.log("requestRace error: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * For the first race still running, builds the race screen and starts the timer with the
     * remaining time, e.g. total 60000 and timestamp 45000 leave 15000. A finished race makes it
     * request the next one with isFirst false. That request only starts long polling for it.
     */
    private void parseRace(int index, Races.Race race, boolean isFirst) {
        this.raceTimestamp = race.timestamp;
        if (isFirst) {
            this.raceDelay = (Utils.parseTimeString2(race.start_at) + race.timestamp) - System.currentTimeMillis();
            log("服务器本地时间差ms: " + this.raceDelay);
            if (race.timestamp < race.getTotalTimeMs()) {
                long remainTimeMs = race.getTotalTimeMs() - race.timestamp;
                log("本场总时间：" + race.getTotalTimeMs() + ", timestamp：" + race.timestamp + ", 剩余时间：" + remainTimeMs);
                initRaceFragment();
                startRaceTimer(remainTimeMs);
                updateWatchState(race, remainTimeMs);
            } else {
                log("本场timestamp已过，请求下一场数据");
                this.currentRaceIndex++;
                int i = this.currentRaceIndex;
                if (i < this.races.races.size()) {
                    requestRace(i, false);
                    return;
                }
                return;
            }
        }
        startLongPoll(index);
    }

    /**
     * Walks the exercises backwards, adding each max_duration to show_result_duration, to find the
     * exercise under way. Example: result 5, durations 10,10,10 and 18 remaining stop at index 1.
     * watching is 0 only at index 0, and is set only when chances is not negative.
     */
    private void updateWatchState(Races.Race race, long remainTimeMs) {
        int totalExerciseTime = race.show_result_duration;
        int i = race.exercises.size() - 1;
        while (true) {
            if (i < 0) {
                i = 0;
                break;
            }
            Exercise exercise = race.exercises.get(i);
            if (exercise.max_duration + totalExerciseTime >= remainTimeMs) {
                break;
            }
            totalExerciseTime += exercise.max_duration;
            i--;
        }
        Races.User user = race.me;
        if (user.chances >= 0) {
            user.watching = i == 0 ? 0 : 1;
        }
    }

    /**
     * Stores the race's result at its index and passes it to both fragments.
     */
    private void getRaceResult(final int index) {
        Races.Race race = this.races.races.get(index);
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonGet(getRealUrl(race.result_url)).retry(3).map(new Function<JsonObject, Races.Result>() {
            @Override
            public Races.Result apply(JsonObject jsonObject) throws Exception {
                WangXiaoActivity.this.log("getRaceResult: " + jsonObject);
                return new Gson().fromJson(jsonObject, Races.Result.class);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Races.Result>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Races.Result result) {
                WangXiaoActivity.this.raceResults[index] = result;
                if (WangXiaoActivity.this.fullscreenFragment != null) {
                    WangXiaoActivity.this.fullscreenFragment.onGetRaceResult(result);
                }
                if (WangXiaoActivity.this.liveFragment != null) {
                    WangXiaoActivity.this.liveFragment.onGetRaceResult(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                WangXiaoActivity.this.log("getRaceResult error: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void initRaceFragment() {
        GuideHelper.hideGuide();
        this.liveFragment = new CompetitionFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.live_frame, this.liveFragment).commitAllowingStateLoss();
    }

    private void initRaceExerciseFragment() {
        this.fullscreenFragment = new RaceExerciseFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fullscreen_frame, this.fullscreenFragment).commitAllowingStateLoss();
    }

    private void initRaceResultFragment() {
        this.fullscreenFragment = new CompetitionResultFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fullscreen_frame, this.fullscreenFragment).commitAllowingStateLoss();
    }

    /**
     * The countdown runs through three phases. Above exercise plus result time it is state 1,
     * preparing. Down to the result time it is state 2, racing in fullscreen. Below the result
     * time it is state 3, showing results and fetching the next race. Example with exercise 30 and
     * result 10: 45 is state 1, 35 is state 2, 8 is state 3.
     */
    @Override
    protected void onRaceTimerTick(int time) {
        Logger.i("onRaceTimerTick: " + time);
        this.raceCountdown = time;
        Races.Race race = getCurrentRace();
        if (time > race.exercise_duration + race.show_result_duration && this.race_state != 1) {
            this.race_state = 1;
            stopAllBgMusic();
            startBgMusic();
        }
        if (this.liveFragment != null) {
            this.liveFragment.onRaceTimeTick(race, this.raceCountdown);
        }
        if (time <= race.exercise_duration + race.show_result_duration) {
            if (getScreenMode() == 0) {
                changeFullscreen();
            }
            if (time >= race.show_result_duration && this.race_state != 2) {
                initRaceExerciseFragment();
                handleFullscreen(true);
                this.race_state = 2;
                stopAllBgMusic();
                startBgMusic();
            }
        }
        if (time < race.show_result_duration && this.race_state != 3) {
            getRaceResult(this.currentRaceIndex);
            initRaceResultFragment();
            if (this.currentRaceIndex < getRaces().size() - 1) {
                requestRace(this.currentRaceIndex + 1, false);
            }
            this.race_state = 3;
            stopAllBgMusic();
        }
        if (this.fullscreenFragment != null) {
            this.fullscreenFragment.onRaceTimeTick(race, this.raceCountdown);
        }
    }

    /**
     * Ends a race. Outside the pre-class stage nothing more happens. After the last race it enters
     * state 4, stops polling, fetches statistics and checks guides after 6 s. Otherwise it starts
     * the next race with its full duration.
     */
    @Override
    protected void onRaceTimerFinished() {
        Logger.i("onRaceTimerFinished");
        this.race_state = 0;
        if (!isCurrentStage("课前预习")) {
            return;
        }
        handleFullscreen(false);
        BaseFragment baseFragment = this.fullscreenFragment;
        if (baseFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(baseFragment).commitAllowingStateLoss();
            this.fullscreenFragment = null;
        }
        if (this.currentRaceIndex == getRaces().size() - 1) {
            this.race_state = 4;
            stopAllBgMusic();
            startBgMusic();
            LongpollHelper.getInstance().stop();
            getRaceStatistics();
            new RxTimerUtil().timer(6000L, new RxTimerUtil.IRxNext() {
                @Override
                public void onFinish() {
                    WangXiaoActivity.this.checkShowGuide();
                }

                @Override
                public void onTick(Long l) {
                }
            });
            return;
        }
        this.currentRaceIndex++;
        startRaceTimer(getCurrentRace().getTotalTimeMs());
    }

    /**
     * Restarts long polling for one race with a fresh callback bound to its index, timeout 3 and
     * last_id 0.
     */
    private void startLongPoll(final int index) {
        LongpollHelper.getInstance().stop();
        LongpollHelper.getInstance().setCallback(new LongpollHelper.Callback() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onMessage(JsonArray message) {
                WangXiaoActivity.this.parseMessage(index, message);
            }
        });
        Races.Race race = getRaces().get(index);
        LongpollHelper.getInstance().setTimeout(3);
        LongpollHelper.getInstance().setLast_id(0);
        LongpollHelper.getInstance().setMe(race.me);
        LongpollHelper.getInstance().start(getRealUrl(race.message_url));
    }

    /**
     * Applies a batch of poll messages to the race. welcome updates counts and adds or replaces
     * the user. fail updates counts and the user's chances and moves that user to the end of the
     * list. One LongpollEvent is posted per batch that changed anything.
     */
    private void parseMessage(int index, JsonArray message) {
        boolean stateChanged = false;
        Races.Race race = getRaces().get(index);
        for (int i = 0; i < message.size(); i++) {
            JsonObject jsonObject = message.get(i).getAsJsonObject();
            String type = jsonObject.get("type").getAsString();
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            switch (type) {
                case "welcome":
                    if (data.has("total_user_count")) {
                        race.total_user_count = data.get("total_user_count").getAsInt();
                    }
                    if (data.has("failed_user_count")) {
                        race.failed_user_count = data.get("failed_user_count").getAsInt();
                    }
                    if (data.has("reward_score")) {
                        race.reward_score = data.get("reward_score").getAsInt();
                    }
                    if (data.has("user")) {
                        JsonObject me = data.get("user").getAsJsonObject();
                        Races.User user = new Gson().fromJson(me, Races.User.class);
                        if (race.users == null) {
                            race.users = new ArrayList<>();
                        }
                        if (!race.users.contains(user)) {
                            race.users.add(user);
                        } else {
                            race.users.set(race.users.indexOf(user), user);
                        }
                    }
                    stateChanged = true;
                    break;
                case "fail":
                    if (data.has("total_user_count")) {
                        race.total_user_count = data.get("total_user_count").getAsInt();
                    }
                    if (data.has("failed_user_count")) {
                        race.failed_user_count = data.get("failed_user_count").getAsInt();
                    }
                    if (data.has("reward_score")) {
                        race.reward_score = data.get("reward_score").getAsInt();
                    }
                    if (data.has("user")) {
                        JsonObject failedUser = data.get("user").getAsJsonObject();
                        long userId = failedUser.get("id").getAsLong();
                        int chances = failedUser.get("chances").getAsInt();
                        Races.User user2 = race.getUser(userId);
                        if (user2 != null) {
                            user2.chances = chances;
                            race.users.remove(user2);
                            race.users.add(user2);
                        }
                    }
                    stateChanged = true;
                    break;
                default:
                    break;
            }
        }
        if (stateChanged) {
            LoggerUtil.d("发送onLongpollMessage消息");
            EventBus.getDefault().post(new LongpollEvent());
        }
    }

    /**
     * message must be JSON text; it is posted to the current race's message URL with three
     * retries, and the reply is only logged.
     */
    public void postRaceMessage(String message) {
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonRequest(getRealUrl(getCurrentRace().message_url), new JsonParser().parse(message)).retry(3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody body) {
                WangXiaoActivity.this.log("postRaceMessage result: " + body);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                WangXiaoActivity.this.log("postRaceMessage error: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Fetches overall race statistics and passes them as text to the live fragment.
     */
    public void getRaceStatistics() {
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonGet(getRealUrl(this.races.statistics_url)).retry(3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(JsonObject statisticsResult) {
                WangXiaoActivity.this.log("getRaceStatistics result: " + statisticsResult);
                if (WangXiaoActivity.this.liveFragment != null) {
                    WangXiaoActivity.this.liveFragment.onGetRaceStatistics(statisticsResult.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                WangXiaoActivity.this.log("getRaceStatistics error: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Uses race.me when present, else looks up the local user in the race's users, else 0.
     */
    public int getMyCurrentChance() {
        if (getCurrentRace().me != null) {
            return getCurrentRace().me.chances;
        }
        if (getCurrentRace().users != null) {
            for (Races.User user : getCurrentRace().users) {
                if (user.id == welcome.id) {
                    return user.chances;
                }
            }
        }
        return 0;
    }

    public int getRaceCountdown() {
        return this.raceCountdown;
    }

    public List<Races.Race> getRaces() {
        return this.races.races;
    }

    public Races.Result[] getRaceResults() {
        return this.raceResults;
    }

    public Races.Rule getRule() {
        return this.races.rule;
    }

    public int getCurrentRaceIndex() {
        return this.currentRaceIndex;
    }

    /**
     * Needs currentRaceIndex of 0 or more, which parseRaces sets only when some race is not
     * finished.
     */
    public Races.Race getCurrentRace() {
        return getRaces().get(this.currentRaceIndex);
    }

    public int getRaceState() {
        return this.race_state;
    }

    /**
     * Builds one share image at a time. It loads the thumbnail and draws the race card, writes a
     * JPEG at quality 100 with a timestamped name into the cache directory, then frees the bitmap
     * and shares the file.
     */
    public void shareRaceImage(final Races.Winner me) {
        if (!this.isShareBitmapBuild) {
            if (me == null || me.reward == null) {
                return;
            }
            this.isShareBitmapBuild = true;
            GlideUtil.loadDrawable(this, me.thumbnail, 0, 0, false, 1, new GlideUtil.Callback() {
                @Override
                public void onResourceReady(Drawable drawable) {
                    Bitmap resource = ((BitmapDrawable) drawable).getBitmap();
                    Bitmap bitmap = BitmapUtil.getRaceShareBitmap(WangXiaoActivity.this, resource, me);
                    String filename = "race_image_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
                    File shareImg = new File(WangXiaoActivity.this.getCacheDir(), filename);
                    ImageUtil.compressBmpToFile(bitmap, Bitmap.CompressFormat.JPEG, 100, shareImg);
                    bitmap.recycle();
                    WangXiaoActivity.this.showShareImage(shareImg);
                    WangXiaoActivity.this.isShareBitmapBuild = false;
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    WangXiaoActivity.this.isShareBitmapBuild = false;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Control-bar visibility events refresh the stage controls only in playback stages that have
     * them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleControlBar(ControlBarEvent event) {
        if (showControl()) {
            refreshControlBar(event.show, getScreenMode() == MODE_FULLSCREEN);
        }
    }

    private void checkAudioPermission() {
    }

    /**
     * Key routing. Number keys answer in the quiz or pre-class stage when an overlay exists.
     * Enter, numpad Enter and D-pad center toggle the control bar in video or pause stages. Left
     * and right arm or extend a seek.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == 0 && (isCurrentStage("中断答题中") || isCurrentStage("课前预习"))
                && this.fullscreenFragment != null) {
            // Number keys 1-9 select options 0-8, key 0 selects option 9
            switch (event.getKeyCode()) {
                case 7:
                    this.fullscreenFragment.selectIndex(9);
                    return true;
                case 8:
                    this.fullscreenFragment.selectIndex(0);
                    return true;
                case 9:
                    this.fullscreenFragment.selectIndex(1);
                    return true;
                case 10:
                    this.fullscreenFragment.selectIndex(2);
                    return true;
                case 11:
                    this.fullscreenFragment.selectIndex(3);
                    return true;
                case 12:
                    this.fullscreenFragment.selectIndex(4);
                    return true;
                case 13:
                    this.fullscreenFragment.selectIndex(5);
                    return true;
                case 14:
                    this.fullscreenFragment.selectIndex(6);
                    return true;
                case 15:
                    this.fullscreenFragment.selectIndex(7);
                    return true;
                case 16:
                    this.fullscreenFragment.selectIndex(8);
                    return true;
                default:
                    break;
            }
        } else if (event.getKeyCode() == 160 || event.getKeyCode() == 66 || event.getKeyCode() == 23) {
            if (isVideoOrPauseStage()) {
                if (event.getAction() == 0) {
                    toggleControlBar(true);
                    if (playback) {
                        this.stagePlayBtn.performClick();
                    }
                }
                return true;
            }
        } else if ((event.getKeyCode() == 21 || event.getKeyCode() == 22) && (isVideoStage() || isCurrentStage("中断答题结果公示"))) {
            int direction = 0;
            if (event.getKeyCode() == 21) {
                direction = 1;
            }
            // The left key is handled only in playback, the right key always
            if (playback || direction == 0) {
                // The first down arms the seek through MSG 200. Later events, including the
                // release, go to MSG 201, which extends or commits it. These keys are consumed
                // even when not acted on.
                if (this.isKeyPressed || event.getAction() != 0) {
                    if (event.getAction() == 1) {
                        this.isKeyPressed = false;
                    }
                    this.handler.removeMessages(201);
                    Message message = this.handler.obtainMessage(201, direction, event.getAction());
                    this.handler.sendMessage(message);
                } else {
                    this.isKeyPressed = true;
                    this.handler.removeMessages(200);
                    Message message2 = this.handler.obtainMessage(200, direction, 0);
                    this.handler.sendMessage(message2);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back for an instructor targets the exercise review fragment by tag and posts
        // OnKeyDownBackEvent, consuming the key when that fragment is visible.
        if (event.getKeyCode() == 4 && this.isSchoolInstructor) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag("ExerciseReviewFragmentTag");
            if (fragment != null && fragment.isVisible()) {
                fragmentTransaction.remove(fragment);
                EventBus.getDefault().post(new OnKeyDownBackEvent());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch in invite mode cancels the pending 60 s auto-finish.
        if (isInvite) {
            this.handler.removeMessages(109);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Offers the reasons to report the message (title: its seq, reason: its content) of user, and
     * sends the chosen one.
     */
    private void showAbuseReasonDialog(final String title, final String reason, final Room.User user) {
        final String[] reasons = new String[]{"广告", "辱骂", "色情低俗", "刷屏", "其他"};
        View.OnClickListener[] listeners = new View.OnClickListener[reasons.length];
        // Each listener captures its own reason through a final local, so every button reports the
        // reason it shows.
        for (int i = 0; i < reasons.length; i++) {
            final String chosen = reasons[i];
            listeners[i] = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportAbuse(String.valueOf(user.id), title, reason, chosen);
                }
            };
        }
        hideIMDialog();
        baseNiceDialog = DialogUtil.showTwoLineSixBtnDialog(this,
                user.name, "请选择举报原因", reasons, listeners, true, user.head_img, R.drawable.wx_default_icon);
    }
}
