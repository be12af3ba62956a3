/*
 * Base Activity for the live-class screens: onCreate reads feature flags from the launch Intent,
 * then sets up sound effects, background music, the orientation sensor pipeline and, when enabled,
 * the IM client, and onDestroy tears all of these down. Subclasses plug in through empty or
 * throwing hooks for WebSocket messages, stage and race timer ticks, the screen bitmap, the
 * screenshot layout and the class and lesson ids. Timer ticks pass through a main-thread Handler
 * and sensor angles through a sampled subject. Screenshots and speech-evaluation audio are
 * uploaded to object storage with RxJava before their records are posted to the server.
 */
package com.jalrorix.wangxiao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.event.WXEnterEvent;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.commonlib.view.emojicon.ImageSpanAlignCenter;
import com.jalrorix.tools.AssetsMediaPlayerPool;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.LoadResourceUtil;
import com.jalrorix.tools.OssUploadUtil;
import com.jalrorix.util.ImageUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Spanny;
import com.jalrorix.util.Utils;
import com.jalrorix.util.network.HttpDns;
import com.jalrorix.wangxiao.api.ApiHandler;
import com.jalrorix.wangxiao.bean.AudioDataBody;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.SaveCaptureResult;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Welcome;
import com.jalrorix.wangxiao.bean.WxSystemMessage;
import com.jalrorix.wangxiao.bean.WxToUserMessage;
import com.jalrorix.wangxiao.event.ImRefreshEvent;
import com.jalrorix.wangxiao.event.ImStatusEvent;
import com.jalrorix.wangxiao.event.ScreenOrientationChangedEvent;
import com.jalrorix.wangxiao.util.BitmapUtil;
import com.jalrorix.wangxiao.util.RxTimerUtil;
import com.jalrorix.wangxiao.util.WxUtils;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.model.AtInfo;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.TimHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.subscribers.DefaultSubscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AbsFunctionActivity implements Handler.Callback {
    /**
     * Six asset URIs in numbered order, so index i holds the file whose name carries the number i
     * + 1.
     */
    public static final String[] NUM_AUDIO_FILE = {
            "file:///android_asset/num1.mp3", "file:///android_asset/num2.mp3",
            "file:///android_asset/num3.mp3", "file:///android_asset/num4.mp3",
            "file:///android_asset/num5.mp3", "file:///android_asset/num6.mp3"};
    private static final int THRESHOLD = 15;
    /**
     * Message.what codes that handleMessage routes to onStageTimerTick and onRaceTimerTick; each
     * message carries the tick value from RxTimerUtil in arg1.
     */
    private static final int MSG_STAGE_TIMER = 1000;
    private static final int MSG_RACE_TIMER = 1001;

    /**
     * Plain asset file names: playSound matches a name against the files listed under wx_sounds,
     * while playBgMusic prefixes it with wx_bg_music/, so a constant only plays through the method
     * whose folder holds that file.
     */
    public static final String MUSIC_YUXI = "01课前预习-背景音乐.mp3";
    public static final String SOUND_YUXI_WIN = "01预习-自己胜利.mp3";
    public static final String SOUND_YUXI_ELSE_WIN = "01预习-他人胜利.mp3";
    public static final String SOUND_YUXI_ALL_LOSS = "01预习-无人胜利.mp3";
    public static final String SOUND_YUXI_REVIVAL = "01预习-复活.mp3";
    public static final String SOUND_YUXI_KNOCKOUT = "01预习-本轮被淘汰.mp3";
    public static final String SOUND_YUXI_ENTER = "01课前预习-学员进入.mp3";
    public static final String MUSIC_YUXI_RACE_PREPARE1 = "01预习-等待竞答35s版.mp3";
    public static final String MUSIC_YUXI_RACE_PREPARE2 = "01预习-等待竞答10s版.mp3";
    public static final String MUSIC_YUXI_RACEING = "01预习-答题中.mp3";
    public static final String MUSIC_FENZU = "02分组-背景音乐.mp3";
    public static final String SOUND_FENZU_XIPAI = "02分组-洗牌.mp3";
    public static final String SOUND_FENZU_CLICK = "02分组-点击卡牌.mp3";
    public static final String SOUND_FENZU_ENTER = "02分组-学员进入战队.mp3";
    public static final String SOUND_FENZU_RESULT = "02分组-翻牌结果.mp3";
    public static final String SOUND_PK_RIGHT = "03热身PK-正确.mp3";
    public static final String SOUND_PK_WRONG = "03热身PK-错误.mp3";
    public static final String SOUND_PK_FINISH = "03热身PK-答题完毕.mp3";
    public static final String SOUND_INTERRUPT_CORRECT = "02中断答题正确.mp3";
    public static final String SOUND_INTERRUPT_WRONG = "02中断答题错误.mp3";
    public static final String MUSIC_ZUOYE = "04布置作业-背景音乐.mp3";
    public static final String SOUND_ZUOYE = "04布置作业-作业呈现.mp3";
    public static final String MUSIC_HONGBAO = "05抢红包-背景音乐.mp3";
    public static final String SOUND_HONGBAO_CLICK = "05抢红包-点击红包.mp3";
    public static final String SOUND_HONGBAO_TIME = "05抢红包-倒计时.mp3";
    public static final String SOUND_HONGBAO_GOOD = "05抢红包-抢到有钱的红包.mp3";
    public static final String SOUND_HONGBAO_EMPTY = "05抢红包-抢到空红包.mp3";
    public static final String SOUND_HONGBAO_NORMAL = "05抢红包-手气平平.mp3";
    public static final String SOUND_HONGBAO_GOOD_LUCK = "05抢红包-运气很好.mp3";
    public static final String SOUND_HONGBAO_BAD_LUCK = "05抢红包-运气不好.mp3";
    public static final String SOUND_HONGBAO_NO_PERMISSION = "05抢红包-无权限抢红包提示.mp3";
    public static final String SOUND_HONGBAO_HAVE_PERMISSION = "05抢红包-有权限抢红包提示.mp3";
    public static final String SOUND_HONGBAO_RESULT_NO_PERMISSION = "05抢红包-无权限抢红包的结果.mp3";
    public static final String MUSIC_RESULT = "08公布结果-背景音乐.mp3";
    public static final String SOUND_REPORT_PROGRESS = "9.学分报告进度条.mp3";
    public static final String SOUND_KEHOU_EXERCISE = "08公布结果-答案解析点题.mp3";
    public static final String SOUND_KEHOU_SHOW_INFO = "08公布结果-信息上浮呈现.mp3";
    public static final String SOUND_INTERRUPT_RESULT_WIN = "5.PK结果赢.mp3";
    public static final String SOUND_INTERRUPT_RESULT_LOSE = "5.PK结果输.mp3";
    public static final String SOUND_INTERRUPT_RESULT_DRAW = "5.PK结果平.mp3";
    public static final String SOUND_INTERRUPT_RESULT_WIN_NEW = "interupt_success.mp3";
    public static final String SOUND_INTERRUPT_RESULT_LOSE_NEW = "interupt_fail.mp3";
    public static final String SOUND_INTERRUPT_RESULT_DRAW_NEW = "interupt_draw.mp3";
    public static final String SOUND_CLICK = "07-点击按钮.mp3";
    public static final String SOUND_MEDAL_GET = "06领取勋章-勋章点亮.mp3";
    public static final String SOUND_MEDAL_CLICK = "06领取勋章-点击领取.mp3";
    public static final String SOUND_KEY = "键盘按键.ogg";
    public static final String SOUND_MVP = "6.MVP音效.mp3";

    /**
     * These flags are overwritten by parseIntent during onCreate, so the initial values only
     * matter before then; for example isOtt starts true but becomes false when the Intent has no
     * isOtt extra.
     */
    public boolean hasIM = true;
    public boolean im_banned = false;
    public boolean hasVideo = true;
    public boolean hasScreenCut = true;
    public boolean interruptCut = true;//中断答题是否需要截屏
    public boolean hasLockView = true;
    public boolean hasCamera = true;
    public boolean hasFastEvaluation = true;
    public boolean playback = false;
    public boolean isOtt = true;
    public boolean isSchoolInstructor ;//是否是校内助教
    public boolean isBigClass ;//是否为大班
    public boolean isInvite ;//是否是受邀请进入
    public Welcome welcome;
    protected Room room;
    protected HashMap<String, String> http_urls = new HashMap<>();
    protected String ws_url;
    protected String video_url;
    protected long start_time;
    protected long liftBanTime;
    protected Handler handler;
    protected int screenWidth;
    protected int screenHeight;
    protected float density;
    protected String im_group_id;
    protected int screenMode;
    private boolean engineInited;
    /**
     * Assigned on an io thread inside initSoundPool and read on the main thread by playSound and
     * onDestroy, hence volatile.
     */
    private volatile SoundPool soundPool;
    /**
     * Maps a wx_sounds file name to its SoundPool id; filled from an io thread while the main
     * thread may already read it, so a sound requested before its load finishes is skipped.
     */
    private Map<String, Integer> soundIds = new ConcurrentHashMap<>();
    /**
     * True between onPause and onResume; while set, sound effects are dropped and new background
     * music starts at volume 0.
     */
    public boolean isPaused;
    private boolean showStatusBar = true;
    private RxTimerUtil stageTimer;
    private RxTimerUtil raceTimer;
    private boolean isScreenCutting = false;
    private boolean isScreenUploading = false;
    public boolean audioPermission = true;
    private boolean disableSensor; //是否禁止屏幕旋转
    /**
     * Last orientation decided from the sensor, kept even while rotation is blocked, so
     * setLandScrape() can pick the landscape side the device is actually held in.
     */
    private int sensorOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; //当前方向传感器检测到的屏幕方向
    public boolean useOldVersion = false; //是否使用旧版本

    protected String race_url;
    /**
     * Feeds playSoundThrottle; the subscription made in initSoundPool keeps only the last name of
     * each 500 ms window.
     */
    private PublishSubject<String> playSoundPublishSubject;
    private Disposable playSoundDisposable;
    private String platform;
    private AssetsMediaPlayerPool mediaPlayerPool;
    /**
     * Receives orientations from the sensor callback; subscribeOritation samples it to at most one
     * rotation per second.
     */
    private Subject<Integer> orientationChangedSubject;
    private Disposable oritationDisposable;
    protected Schedule.Stage currentStage;
    private AudioManager mAm;
    private OrientationEventListener orientationEventListener;
    /**
     * Set through lockScreen; while true, neither orientationChanged nor the sampled subscriber
     * rotates the screen.
     */
    private boolean screenLocked;
    public boolean forceFullscreen;
    private ImageView screenShotImage;
    private TextView screenShotShare;
    private View screenShotLayout;
    /**
     * Time of the last "too frequent" toast, used to show that toast at most once every 5 seconds.
     */
    private long lastScreenShotTipToastTime;
    public boolean hideShare;
    /**
     * Evaluation-audio upload token cached after the first fetch, so getOssTokenObservable fetches
     * a new one only while this is null.
     */
    private OssToken ossToken;
    public boolean isCustompad;
    public boolean answer_model;
    public String scan_url;

    public boolean isEngineInited() {
        return engineInited;
    }

    public boolean getForceFullscreen(){
        return forceFullscreen;
    }

    //设备剩余空间是否不足
    private boolean spaceNotEnough;

    public boolean isSpaceNotEnough() {
        return spaceNotEnough;
    }

    public void initEngine() {
        if (engineInited){
            return;
        }
    }

    /**
     * Only a permanent focus loss gives the focus back; transient losses are ignored and focus is
     * requested again in onResume.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            if (i == AudioManager.AUDIOFOCUS_LOSS) {
                abandonFocus();
            }
        }
    };

    //请求音频焦点
    private boolean requestFocus(){
        // True when the system grants focus for music playback; the result is not checked by
        // onResume.
        return mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == 1;
    }

    //放弃音频焦点
    private int abandonFocus(){
        return mAm.abandonAudioFocus(afChangeListener);
    }

    //Android 5.0 以下视为旧设备
    public boolean isOldDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseIntent must run before initTim because hasIM, read from the Intent, decides whether
        // the IM helper is created at all, and onResume, onPause and onDestroy test the same flag
        // before touching it.
        super.onCreate(savedInstanceState);
        mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        parseIntent(getIntent());
        initSoundPool();
        if (hasIM) {
            initTim();
        }
        // Created here but only enabled in onResume and disabled in onPause, so sensor angles
        // arrive only while the screen is in the foreground.
        orientationEventListener = new OrientationEventListener(this, 2) {
            @Override
            public void onOrientationChanged(int value) {
                orientationChanged(value);
            }
        };
        // The Activity is its own Handler callback, so timer ticks posted here end up in
        // handleMessage on the main thread.
        handler = new Handler(this);
        // Installs a process-wide RxJava error handler that discards errors which cannot be
        // delivered to a subscriber, for example those raised after a subscription was disposed.
        RxJavaPlugins.setErrorHandler(Functions.<Throwable>emptyConsumer());
        mediaPlayerPool = new AssetsMediaPlayerPool();
        orientationChangedSubject = PublishSubject.create();
        // Paired with the WXEnterEvent(false) posted in onDestroy, so listeners can tell whether
        // this screen is open.
        EventBus.getDefault().post(new WXEnterEvent(true));
    }

    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only logs battery temperature, status and level/scale, for example "… 45/100"; it
            // changes no state.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                String statusString;
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    statusString = "CHARGING";
                } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                    statusString = "DISCHARGING";
                } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                    statusString = "FULL";
                } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                    statusString = "NOT_CHARGING";
                } else {
                    statusString = "--";
                }

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                Logger.d("电池温度：" + temperature + ", 状态：" + statusString + ", 电量：" + level + "/" + scale);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so it only receives updates while visible;
        // the battery broadcast is sticky, so the current state arrives right after registering.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mReceiver);
    }

    protected void subscribeOritation() {
        // Forced-fullscreen screens keep the landscape set in onResume and never follow the
        // sensor.
        if (forceFullscreen) {
            return;
        }
        // Disposes any earlier subscription first, so calling this twice leaves exactly one
        // subscriber.
        disposeOritation();
        // sample(1 s) passes on only the latest orientation of each second, so rapid sensor jitter
        // causes at most one rotation per second.
        orientationChangedSubject.subscribeOn(Schedulers.io())
                .sample(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        oritationDisposable = d;
                    }

                    @Override
                    public void onNext(Integer o) {
                        // The lock conditions are checked again here because they can change
                        // between the sensor emission and its delivery up to a second later.
                        if (!screenLocked && !disableSensor && !isControlBarLocked()) {
                            setOrientation(o);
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

    @Override
    protected void setOrientation(int orientation) {
        // Only a real change is requested and announced, so repeated samples of the same
        // orientation post no ScreenOrientationChangedEvent.
        if (getScreenOrientation() != orientation){
            setRequestedOrientation(orientation);
            EventBus.getDefault().post(new ScreenOrientationChangedEvent(orientation));
        }
    }

    protected void disposeOritation() {
        if (oritationDisposable != null && !oritationDisposable.isDisposed()) {
            oritationDisposable.dispose();
        }
    }

    public void log(String text) {
        Logger.d(text);
    }

    protected void parseIntent(Intent intent) {
        hasIM = intent.getBooleanExtra("hasIM", true);
        im_banned = intent.getBooleanExtra("im_banned", false);
        hasCamera = intent.getBooleanExtra("hasCamera", true);
        hasFastEvaluation = intent.getBooleanExtra("hasFastEvaluation", true);
        playback = intent.getBooleanExtra("playback", false);
        forceFullscreen = intent.getBooleanExtra("forceFullscreen", false);
        isCustompad = intent.getBooleanExtra("is_custompad", false);
        hideShare = intent.getBooleanExtra("hide_share", false);
        video_url = intent.getStringExtra("video_url");
        hasVideo = intent.getBooleanExtra("hasVideo", true);
        hasScreenCut = intent.getBooleanExtra("hasScreenCut", true);
        interruptCut = intent.getBooleanExtra("interruptCut", true);
        hasLockView = intent.getBooleanExtra("hasLockView", true);
        isOtt = intent.getBooleanExtra("isOtt", false);
        isSchoolInstructor = intent.getBooleanExtra("isSchoolInstructor", false);
        isBigClass = intent.getBooleanExtra("isBigClass", false);
        isInvite = intent.getBooleanExtra("isInvite", false);
        scan_url = intent.getStringExtra("scan_url");
        // Sent as the platform query parameter by getRealUrl.
        platform = isOtt ? "ott" : "android";
        answer_model = intent.getBooleanExtra("answer_model", false);
        useOldVersion = intent.getBooleanExtra("useWxOldVersion", false);
    }

    public HashMap<String, String> getHttpUrls() {
        return http_urls;
    }

    protected void orientationChanged(int orientation) {
        // The listener reports ORIENTATION_UNKNOWN when the device lies flat; such readings are
        // logged and ignored.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            Logger.w("orientation:" + orientation);
            return;
        }
        // For this one model the reported angle is shifted back by 90 degrees and wrapped into
        // 0–359; for example a raw 0 becomes -90, then 270, which maps to landscape.
        if ("Lenovo TAB 2 A10-70F".equals(Build.MODEL)) {
            orientation -= 90;
            if (orientation < 0) {
                orientation += 360;
            }
        }
        //检测到的竖排时屏幕方向
        int newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Only angles within 15 degrees of an axis count: 90 gives reverse landscape, 270 gives
        // landscape, and 10 or 180 both give portrait.
        if (orientation >= 75 && orientation <= 105) {
            //横屏，屏幕顶部在右侧
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation >= 255 && orientation <= 285) {
            //横屏，屏幕顶部在左侧
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (orientation >= 345 || orientation <= 15 || (orientation >= 165 && orientation <= 195)) {
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            // Angles between the bands, such as 45, leave sensorOrientation unchanged, which gives
            // hysteresis against flickering near the diagonals.
            return;
        }
        sensorOrientation = newOrientation;
        //屏幕方向固定||禁止旋转传感器||控制栏锁定||subject未创建 时不发送方向改变
        if (!screenLocked && !disableSensor && !isControlBarLocked() && orientationChangedSubject != null) {
            orientationChangedSubject.onNext(sensorOrientation);
        }
    }

    protected void initSoundPool() {
        Observable.fromCallable(new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                // Up to 50 sound effects can play at once on the music stream; the pool is created
                // on the io thread, so soundPool stays null until this runs.
                soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);

                // Every file under wx_sounds is loaded and registered under its bare file name,
                // the same name playSound expects.
                String[] names = LoadResourceUtil.getInstance().list("wx_sounds");
                for (String name : names) {
                    AssetFileDescriptor afd = LoadResourceUtil.getInstance().openFd("wx_sounds/" + name);
                    int id = soundPool.load(afd, 1);
                    afd.close();
                    soundIds.put(name, id);
                }
                return names;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        playSoundPublishSubject = PublishSubject.create();
        // throttleLast keeps only the newest name per 500 ms window; for example three names
        // within 200 ms play only the third, and only while the stage is the interrupt-answer
        // stage.
        playSoundDisposable = playSoundPublishSubject.throttleLast(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        //仅在中断答题阶段播放
                        if (isCurrentStage("中断答题中")) playSound(s);
                    }
                });
    }

    public void playSoundThrottle(String name) {
        playSoundPublishSubject.onNext(name);
    }

    public void playSound(String name) {
        playSound(name, 0);
    }

    /**
     * No effect while paused or when the name is not loaded yet; loop follows SoundPool, where 0
     * plays once and -1 repeats until stopped.
     */
    public void playSound(String name, int loop) {
        if (isPaused) {
            return;
        }
        if (soundIds.containsKey(name)) {
            soundPool.play(soundIds.get(name), 1.0f, 1.0f, 0, loop, 1);
        }
    }

    protected void playWelcome() {
        if (getExoUtil() != null) {
            // Uses the player from getExoUtil() when one exists; otherwise the welcome sound is
            // silently skipped.
            getExoUtil().play(Uri.parse("file:///android_asset/wx_sounds/wx_welcome.mp3"));
        }
    }

    protected void playBgMusic(String name) {
        // Defaults to loop -1 for endless background music.
        playBgMusic(name, -1);
    }

    protected void playBgMusic(String name, int loop) {
        // Music started while paused begins at volume 0 instead of being skipped, so it is already
        // running when the screen comes back.
        mediaPlayerPool.play(this, "wx_bg_music/" + name, loop, isPaused ? 0 : 1);
    }

    protected void stopBgMusic(String name) {
        mediaPlayerPool.stop(name);
    }

    protected void stopAllBgMusic() {
        mediaPlayerPool.stopAll();
    }

    private void setBgMusicVolume(String name, float volume) {
        mediaPlayerPool.setVolume(name, volume);
    }

    public void setVolumeAll(float volume) {
        mediaPlayerPool.setVolumeAll(volume);
    }

    protected void setLandScrape() {
        // Picks the landscape side from the last sensor reading, so the screen turns to the way
        // the device is held.
        setLandScrape(sensorOrientation== ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    //横屏，reverse 为 true 时屏幕顶部在右侧
    public void setLandScrape(boolean reverse) {
        setOrientation(reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void setPortrait() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    //当前界面是否为竖屏
    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    //最近一次请求的屏幕方向（ActivityInfo.SCREEN_ORIENTATION_*），未请求过时为 UNSPECIFIED
    public int getScreenOrientation() {
        return getRequestedOrientation();
    }

    //状态栏图标是否用深色（Android 6.0 起才支持）
    public void setDarkStatusIcon(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Does nothing when the vibrator service is missing or the device has no vibrator.
     */
    public void vibrator(long milliseconds) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * A one-button dialog whose content is left aligned, for longer texts such as rules. The
     * listener (may be null) runs after the button closes the dialog.
     */
    public void showContentLeftDialog(String title, String content, String button, final View.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The listener receives a null View, so it must not use its argument.
                            listener.onClick(null);
                        }
                    }
                })
                .show();
    }

    protected void lockScreen(boolean lock) {
        screenLocked = lock;
    }

    public void disableSensor(boolean disableSensor) {
        this.disableSensor = disableSensor;
    }

    public boolean isDisableSensor() {
        return disableSensor;
    }

    public void showStatusBar(boolean show) {
        // Returns early when the state is unchanged, so window flags are only touched on a real
        // change.
        if (showStatusBar == show) {
            return;
        }
        showStatusBar = show;
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public int getScreenMode() {
        return screenMode;
    }

    protected void setScreenMode(int mode) {
        screenMode = mode;
    }

    public boolean hasLandScreen() {
        // Landscape layouts are offered only on tablets and never in forced fullscreen.
        return !forceFullscreen && WxUtils.isTablet(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (forceFullscreen) {
            // Forced-fullscreen screens are put back into landscape each time they resume.
            setLandScrape();
        }
        if (hasIM) {
            // The IM conversation id is set to this class group while in the foreground and
            // cleared to an empty string in onPause.
            IMHelper.getInstance().setConversationId(im_group_id);
        }
        orientationEventListener.enable();
        requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checked by playSound and playBgMusic to mute effects and background music while in the
        // background.
        isPaused = true;
        if (hasIM) {
            IMHelper.getInstance().setConversationId("");
        }
        orientationEventListener.disable();
        abandonFocus();
    }

    @Override
    protected void onDestroy() {
        // Releases in order: orientation and sound subscriptions, the socket, both sound engines,
        // both timers, then any pending Handler messages, including the screenshot auto-hide
        // runnable.
        super.onDestroy();
        disposeOritation();
        if (playSoundDisposable != null) {
            playSoundDisposable.dispose();
        }
        stopWs();
        if (soundPool != null) {
            soundPool.release();
        }
        mediaPlayerPool.release();
        stopStageTimer();
        stopRaceTimer();
        handler.removeCallbacksAndMessages(null);
        // timHelper exists only when hasIM was true in onCreate, hence the same check here.
        if (hasIM) timHelper.destory();
        EventBus.getDefault().post(new WXEnterEvent(false));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Unknown codes return false so the Handler falls back to its default handling.
        switch (msg.what) {
            case MSG_STAGE_TIMER:
                onStageTimerTick(msg.arg1);
                return true;
            case MSG_RACE_TIMER:
                onRaceTimerTick(msg.arg1);
                return true;
            default:
                return false;
        }
    }

    protected String getRealUrl(String url) {
        // Appends the platform and app version with the right separator: "a/b" becomes
        // "a/b?platform=android&version=N", while "a/b?x=1" becomes
        // "a/b?x=1&platform=android&version=N".
        String finalUrl = url.contains("?")
                ? url + "&platform=" + platform + "&version=" + Utils.getVersionCode(getApplicationContext())
                : url + "?platform=" + platform + "&version=" + Utils.getVersionCode(getApplicationContext());
        return finalUrl;
    }

    protected void startWs() {
        // The callback forwards socket events and errors back into this Activity before the
        // connection is opened on the decorated ws_url.
        WsHelper.getInstance().setCallback(new WsHelper.Callback() {
            @Override
            public void handleWsEvent(WsEvent event) {
                BaseActivity.this.handleWsEvent(event);
            }

            @Override
            public void handleWsError(Throwable e) {
                BaseActivity.this.handleWsError(e);
            }
        });
        WsHelper.getInstance().startWs(getApplicationContext(), getRealUrl(ws_url));
    }

    protected void stopWs() {
        WsHelper.getInstance().stopWs();
    }

    // 0 开启, 1 消息, 2 关闭中, 3 已关闭, 4 重连, 5 失败
    private void handleWsEvent(WsEvent event) {
        // Code 4 is only logged; unknown codes are ignored.
        switch (event.id) {
            case 0:
                handleWsOpen(event.msg);
                break;
            case 1:
                handleWsMessage(event.msg);
                break;
            case 2:
                handleWsClose(event.code, event.msg);
                break;
            case 3:
                handleWsClosed(event.code, event.msg);
                break;
            case 4:
                Logger.e("reconnect...");
                break;
            case 5:
                handleWsFail(event.code, event.msg);
                break;
            default:
                break;
        }
    }

    /**
     * Empty hooks for subclasses; the defaults below only log.
     */
    protected void handleWsMessage(String message) {
    }

    protected void handleWsError(Throwable e) {
        Logger.e(e, "websocket出错");
    }

    protected void handleWsOpen(String message) {
        log("websocket开启:" + message);
    }

    protected void handleWsClose(int code, String reason) {
        log("websocket关闭中: " + code + ", " + reason);
    }

    protected void handleWsClosed(int code, String message) {
        log("websocket关闭: " + code);
    }

    protected void handleWsFail(int code, String message) {
        log("websocket失败: " + code);
    }

    /**
     * Timer hooks are empty by default; tick hooks run on the main thread through handleMessage.
     */
    protected void onStageTimerTick(int milliseconds) {
    }

    protected void onStageTimerFinished() {
    }

    protected void onRaceTimerTick(int milliseconds) {
    }

    protected void onRaceTimerFinished() {
    }

    public void toggleControlBar() {
    }

    public void toggleControlBar(boolean show) {
    }

    /**
     * Returning true from an override stops sensor-driven rotation in both orientationChanged and
     * subscribeOritation.
     */
    public boolean isControlBarLocked() {
        return false;
    }

    public void changeFullscreen() {
    }

    // IM
    TimHelper timHelper;

    protected void showDanmuAt(List<AtInfo> atMsgs) {
    }

    protected void showDanmuOfType(String msg, int sender) {
    }

    private void initTim() {
        // The callback maps helper events onto this Activity: login and logout results post the IM
        // status event, message updates get names and avatars from the room data, and danmu calls
        // go to the overridable hooks.
        timHelper = new TimHelper(new TimHelper.Callback() {
            @Override
            public void onLoginComplete(boolean success) {
                if (success) {
                    postImStatus();
                } else {
                    toast("登录失败");
                    // A failed login still posts the status, so listeners see the new state
                    // whether or not login succeeded.
                    postImStatus();
                }
            }

            @Override
            public void onLogout() {
                toast("讨论组出现问题,请点击重试");
                postImStatus();
            }

            @Override
            public void updateMessage(NTimMessage nTimMessage, String identifier) {
                setWxMsgUserinfo(nTimMessage, identifier);
            }

            @Override
            public void onSendCallback(String message) {
                toast(message);
            }

            @Override
            public void refreshMessageList(boolean b, boolean b1, boolean b2) {
                refreshIm(b, b1, b2);
            }

            @Override
            public void showDanmu(String msg, int sender) {
                showDanmuOfType(msg, sender);
            }

            @Override
            public void showDanmuOnAt(List<AtInfo> atMsgs) {
                showDanmuAt(atMsgs);
            }

            @Override
            public String getLoginUserId() {
                // Reads welcome.id, so welcome must be assigned before the helper asks for the
                // login user.
                return String.valueOf(welcome.id);
            }
        });
    }

    private void postImStatus() {
        EventBus.getDefault().post(new ImStatusEvent(getImStatus()));
    }

    public int getImStatus() {
        // Relies on timHelper, which exists only when hasIM was true in onCreate.
        return timHelper.getImStatus();
    }

    public void loginIm() {
        // Posts the current status before login starts; the login callback posts it again when
        // login finishes.
        postImStatus();
        timHelper.loginIm(this, im_group_id, start_time, liftBanTime);
    }

    private void setWxMsgUserinfo(NTimMessage nTimMessage, String userId) {
        // Leaves the message untouched when the room data is missing or the sender id is not in
        // the room user list.
        Room roomData = getRoomData();
        if (roomData != null) {
            Room.User user = roomData.getUser(userId);
            if (user != null) {
                timHelper.setWxMsgUserinfo(nTimMessage, user.name, user.head_img);
            }
        }
    }

    public void refreshIm(boolean isPrivate, boolean scrollBottom, boolean checkShowBulletin) {
        // The three flags travel unchanged in an ImRefreshEvent for the chat views to act on.
        EventBus.getDefault().post(new ImRefreshEvent(isPrivate, scrollBottom, checkShowBulletin));
    }

    public void sendText(String text) {
        timHelper.sendText(text);
    }

    public void sendCustomText(String msg) {
        timHelper.sendCustomText(msg);
    }

    public void deleteMsg(String message_seq, Room.User user) {
        // Builds the recall notice as JSON with the message sequence and a reminder text naming
        // the assistant, then sends it as custom text through the IM helper.
        TimCustomInfo customInfo = new TimCustomInfo();
        // 撤除消息的自定义类型
        customInfo.customeType = 5;
        customInfo.message_seq = message_seq;
        customInfo.remind_message = "助教 " + user.name + " 撤除了一条消息";
        sendCustomText(new Gson().toJson(customInfo));
    }

    protected void addMsgToUseForIm(String text, Room.User user) {
        if (!hasIM){
            return;
        }
        // Local IM entries need room.lesson because system messages use the lesson's AI instructor
        // name and avatar as sender; without it the message is dropped.
        if (room == null || room.lesson == null) {
            return;
        }
        timHelper.addMessage(new WxToUserMessage(user.name, user.head_img, text, false));
        refreshIm(false, true, false);
    }

    protected void sendPrivateMsgForIm(String text, Room.User sender, Room.User receiver) {
        if (!hasIM){
            return;
        }
        if (room == null || room.lesson == null) {
            return;
        }
        // Private messages refresh the private list without scrolling to the bottom, unlike the
        // public ones.
        timHelper.addMessage(new WxToUserMessage(sender.name, sender.head_img, receiver.name, text, true));
        refreshIm(true, false, false);
    }

    public void normalSystemMsgForIm(String text, int color) {
        if (!hasIM){
            return;
        }
        if (room == null || room.lesson == null) {
            return;
        }
        Spanny spanny = new Spanny().append(text, new ForegroundColorSpan(color));
        // The text is colored with the given color and shown as sent by the lesson's AI
        // instructor.
        timHelper.addMessage(new WxSystemMessage(room.lesson.AI_instructor_name, room.lesson.AI_instructor_head_img, spanny));
        refreshIm(false, true, false);
    }

    protected void userLeaveForIm(Room.User user) {
        if (!hasIM){
            return;
        }
        if (room == null || room.lesson == null) {
            return;
        }
        Spanny spanny = new Spanny().append(user.name, new ForegroundColorSpan(Color.rgb(0, 185, 255))).append("离开教室");
        timHelper.addMessage(new WxSystemMessage(room.lesson.AI_instructor_name, room.lesson.AI_instructor_head_img, spanny));
        refreshIm(false, true, false);
    }

    protected void userEnterForIm(Room.User user, boolean instructor) {
        if (!hasIM){
            return;
        }
        if (room == null || room.lesson == null) {
            return;
        }
        Spanny spanny;
        // The welcome text for the assistant is used only when the caller asks for it and the user
        // really is an instructor; otherwise a plain entered-classroom line is shown.
        if (instructor && user.isInstructor()) {
            spanny = new Spanny().append("欢迎助教老师").append(user.name, new ForegroundColorSpan(Color.rgb(0, 185, 255))).append("进入教室！大家可以在讨论区沟通哦！");
        } else {
            spanny = new Spanny().append(user.name, new ForegroundColorSpan(Color.rgb(0, 185, 255))).append("进入教室");
        }
        timHelper.addMessage(new WxSystemMessage(room.lesson.AI_instructor_name, room.lesson.AI_instructor_head_img, spanny));
        refreshIm(false, true, false);
    }

    protected void addFlowerMsgForIm(Room.User user, Room.User from, int count) {
        if (!hasIM){
            return;
        }
        if (room == null || room.lesson == null) {
            return;
        }
        Spanny spanny = new Spanny();
        // Both names and the flower word are highlighted in the same blue, followed by an inline
        // flower image centered on the text line.
        spanny.append(from.name, new ForegroundColorSpan(Color.rgb(0, 185, 255)))
                .append("赠送给")
                .append(user.name, new ForegroundColorSpan(Color.rgb(0, 185, 255)))
                .append("鲜花", new ForegroundColorSpan(Color.rgb(0, 185, 255)))
                .append("[鲜花]", new ImageSpanAlignCenter(this, R.drawable.wx_send_flower));
        timHelper.addMessage(new WxSystemMessage(room.lesson.AI_instructor_name, room.lesson.AI_instructor_head_img, spanny));
        refreshIm(false, true, false);
    }

    public Room getRoomData() {
        return room;
    }

    public void submitExercise(Exercise exercise, boolean stopLive, String answer, int score, long powerTime) {
    }

    public int getRoomUserCount(){
        // Counts only users whose isStudent() is true; with no room or user list the count is 0.
        int count = 0;
        if (room !=null && room.users !=null){
            for (Room.User user :room.users){
                if (user.isStudent()) count++;
            }
        }
        return count;
    }

    //校内助教时教室内是否没有学生
    public boolean noStudent(){
        Room roomData = getRoomData();
        if (roomData == null) {
            return false;
        }
        // True only for school instructors whose room has no students, or whose student list is
        // null; with no room data at all it returns false.
        boolean noStudent = false;
        List<Room.User> students = getRoomData().getStudents(false);
        if (isSchoolInstructor && (students == null || students.isEmpty())){
            noStudent = true;
        }
        return noStudent;
    }

    public Schedule.Stage getCurrentStage() {
        return currentStage;
    }

    public boolean isCurrentStage(String stage) {
        // Exact name comparison; a null current stage never matches.
        return currentStage != null && currentStage.name.equals(stage);
    }

    public boolean isVideoOrPauseStage() {
        return currentStage != null && currentStage.isVideoOrPauseStage();
    }

    public boolean isVideoStage() {
        return currentStage != null && currentStage.isVideoStage();
    }

    public void onScreenCut() {
        // A new shot is refused while the previous one is still being captured or uploaded; the
        // refusal toast is limited to one every 5 seconds.
        if (isScreenCutting || isScreenUploading) {
            long now = System.currentTimeMillis();
            if (now - lastScreenShotTipToastTime > 5000) {
                lastScreenShotTipToastTime = now;
                toast("截屏太频繁了,请稍后再试");
            }
            return;
        }
        isScreenCutting = true;
        Flowable.create(new FlowableOnSubscribe<File>() {
            @Override
            public void subscribe(FlowableEmitter<File> e) throws Exception {
                Bitmap bitmap = getScreenBitmap();
                // Timestamped name in the public Downloads folder, so successive shots do not
                // overwrite each other.
                File screenShot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wx_screen" + System.currentTimeMillis() + ".jpg");
                if (bitmap != null) {
                    ImageUtil.compressBmpToFile(bitmap, 85, screenShot);
                    bitmap.recycle();
                }
                // An empty or missing bitmap, for example from the default getScreenBitmap, ends
                // in the error branch with its failure toast.
                if (bitmap == null || screenShot.length() <= 0) {
                    e.onError(new Exception(""));
                }else {
                    e.onNext(screenShot);
                    e.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<File>() {
                    @Override
                    public void onNext(File file) {
                        // The capture flag stays set while the preview shows; onComplete, or
                        // hideScreeShotLayout two seconds later, clears it.
                        showScreenShotLayout(file);
                    }

                    @Override
                    public void onError(Throwable t) {
                        toast("获取截图失败");
                        isScreenCutting = false;
                    }

                    @Override
                    public void onComplete() {
                        isScreenCutting = false;
                    }
                });
    }

    protected void addScreenShotLayout(View view) {
        // Subclasses must override this, and the id getters below, before onScreenCut is used,
        // since the screenshot flow calls all three.
        throw new IllegalStateException("should add screenShotLayout to current layout");
    }

    private void showScreenShotLayout(final File file) {
        // The preview layout is inflated and attached once, then reused for every later
        // screenshot.
        if (screenShotLayout == null) {
            screenShotLayout = LayoutInflater.from(this).inflate(R.layout.layout_wx_screenshot, null);
            addScreenShotLayout(screenShotLayout);
            screenShotImage = (ImageView) screenShotLayout.findViewById(R.id.screenShotImage);
            screenShotShare = (TextView) screenShotLayout.findViewById(R.id.screenShotShare);
        }
        GlideUtil.loadImage(this, file, 0, 0, true, 2, screenShotImage);
        // The upload starts as soon as the preview shows, and isScreenUploading blocks new shots
        // until it finishes.
        uploadScreenShot(file, getClassId(), getLessonId());
        // Forced-fullscreen screens never offer sharing; the share button is hidden there.
        if(forceFullscreen){
            screenShotShare.setVisibility(View.GONE);
        }

        screenShotShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxUtils.showShareDialog(BaseActivity.this, BitmapUtil.getScreenShareFile(BaseActivity.this,file));
                hideScreeShotLayout();
            }
        });
        // The preview hides itself after 2 seconds unless the share button hid it earlier.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideScreeShotLayout();
            }
        }, 2000);
        screenShotLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showShareActivity() {
        // Sharing is refused with a toast in forced fullscreen and handled by the parent class
        // otherwise.
        if(forceFullscreen){
            toast("该版本暂时不支持分享");
        }else{
            super.showShareActivity();
        }
    }

    protected long getLessonId() {
        throw new IllegalStateException("should return lesson id");
    }

    protected long getClassId() {
        throw new IllegalStateException("should return class id");
    }

    private void hideScreeShotLayout() {
        // Also clears the capture flag, so a hidden preview always allows the next screenshot once
        // the upload is done.
        isScreenCutting = false;
        screenShotLayout.setVisibility(View.GONE);
    }

    protected Bitmap getScreenBitmap() {
        // Default returns null, which makes every screenshot fail until a subclass supplies the
        // bitmap.
        return null;
    }

    private void uploadScreenShot(final File file, final long classId, final long lessonId) {
        // Chain: fetch a token, extend its object key, upload the file, then save the capture
        // record once the upload reports its result.
        isScreenUploading = true;
        ApiHandler.getBaseApi().getOssUtoken("vschool/capture")
                .subscribeOn(Schedulers.io())
                .map(new Function<OssToken, OssToken>() {
                    @Override
                    public OssToken apply(OssToken ossToken) throws Exception {
                        // A non-zero errcode fails the whole chain, so the error handler clears
                        // the upload flag and shows a toast.
                        if (ossToken.errcode != 0) {
                            throw new IllegalStateException("getOssUtoken fail: " + ossToken.errcode);
                        }
                        // Example: class 12, lesson 34 and user 56 give objectKey +
                        // "/class_12/lesson_34/56_<time>.jpg".
                        ossToken.objectKey += "/class_" + classId + "/lesson_" + lessonId + "/" + welcome.id + "_" + Utils.formatCurrentTime() + ".jpg";
                        ossToken.uploadFile = file;
                        return ossToken;
                    }
                }).flatMap(new Function<OssToken, Flowable<OssEvent>>() {
                    @Override
                    public Flowable<OssEvent> apply(@NonNull OssToken ossToken) throws Exception {
                        return OssUploadUtil.getOssObservable(BaseActivity.this, ossToken);
                    }
                }).flatMap(new Function<OssEvent, Flowable<SaveCaptureResult>>() {
                    @Override
                    public Flowable<SaveCaptureResult> apply(OssEvent ossEvent) throws Exception {
                        // Only the final RESULT event saves the record; progress events map to
                        // empty and emit nothing.
                        if (ossEvent.type == OssEvent.OssEventType.RESULT) {
                            return ApiHandler.getBaseApi().saveCapture(classId, lessonId, "/" + ossEvent.objectKey);
                        } else {
                            return Flowable.empty();
                        }
                    }
                })
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<SaveCaptureResult>() {
                    @Override
                    public void onError(Throwable e) {
                        isScreenUploading = false;
                        Logger.e(e, "上传截图失败");
                        toast("上传截图失败");
                    }

                    @Override
                    public void onComplete() {
                        isScreenUploading = false;
                        // The local file is deleted only after success; after an error it stays in
                        // Downloads.
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onNext(SaveCaptureResult result) {
                    }
                });
    }

    protected void startStageTimer(long delay) {
        log("开始stage定时：" + delay);
        // Stops any running stage timer first, so only one is ever active.
        stopStageTimer();
        stageTimer = new RxTimerUtil();
        stageTimer.interval(delay, new RxTimerUtil.IRxNext() {
            @Override
            public void onTick(Long num) {
                // Removes an unhandled earlier tick before queuing the new one, so a busy main
                // thread receives only the latest value.
                handler.removeMessages(MSG_STAGE_TIMER);
                Message message = handler.obtainMessage(MSG_STAGE_TIMER);
                message.arg1 = num.intValue();
                handler.sendMessage(message);
            }

            @Override
            public void onFinish() {
                BaseActivity.this.onStageTimerFinished();
            }
        });
    }

    protected void stopStageTimer() {
        // Also drops queued ticks, so no tick arrives after the timer is stopped.
        if (stageTimer != null) {
            log("停止stage定时");
            handler.removeMessages(MSG_STAGE_TIMER);
            stageTimer.cancel();
            stageTimer = null;
        }
    }

    protected void startRaceTimer(long delay) {
        log("开始race定时：" + delay);
        // Same pattern as the stage timer, with its own message code so the two can run side by
        // side.
        stopRaceTimer();
        raceTimer = new RxTimerUtil();
        raceTimer.interval(delay, new RxTimerUtil.IRxNext() {
            @Override
            public void onTick(Long num) {
                handler.removeMessages(MSG_RACE_TIMER);
                Message message = handler.obtainMessage(MSG_RACE_TIMER);
                message.arg1 = num.intValue();
                handler.sendMessage(message);
            }

            @Override
            public void onFinish() {
                BaseActivity.this.onRaceTimerFinished();
            }
        });
    }

    protected void stopRaceTimer() {
        if (raceTimer != null) {
            log("停止race定时");
            handler.removeMessages(MSG_RACE_TIMER);
            raceTimer.cancel();
            raceTimer = null;
        }
    }

    public void connectKeFu() {
        Room roomData = getRoomData();
        // Expects room data to be present; missing lesson, instructor or lesson names fall back to
        // empty strings.
        Room.Lesson lesson = roomData.lesson;
        String instructorName = "";
        String lessonName = "";
        if (lesson != null) {
            if (lesson.instructor_name != null) {
                instructorName = lesson.instructor_name;
            }
            if (lesson.lesson_name != null) {
                lessonName = lesson.lesson_name;
            }
        }
        String groupName = "网校问题";

        String from = "网校直播相关问题";
        // Opens customer service with the assistant and lesson names and the diagnostic JSON built
        // by collectErrorMessage.
        connectKefu("product", new OrderMessageEntity(0, groupName, "助教："+instructorName, "", lessonName, "", ""), from, collectErrorMessage(), false,true);
    }

    private String collectErrorMessage() {
        JsonObject jsonObject = new JsonObject();
        Room roomData = getRoomData();
        // Gathers the socket address, lesson and instructor, IM group id, video address and its
        // DNS results into one JSON string.
        jsonObject.addProperty("服务器地址", ws_url);
        if (roomData.lesson != null) {
            jsonObject.addProperty("课堂信息", roomData.lesson.id + "," + roomData.lesson.lesson_name);
            jsonObject.addProperty("助教", roomData.lesson.instructor_name);
        }
        jsonObject.addProperty("IMGroupId", im_group_id);
        if (!TextUtils.isEmpty(video_url)){
            jsonObject.addProperty("视频线路地址", video_url);
            HttpUrl httpUrl = HttpUrl.parse(video_url);
            if (httpUrl != null){
                // When DNS results exist they are joined with commas and the trailing comma is cut
                // off; for example two addresses a and b give "a,b".
                List<String> ips = HttpDns.getInstance().getIpsByHostAsync(httpUrl.host());
                if (ips != null){
                    StringBuilder builder = new StringBuilder();
                    for (String s : ips){
                        builder.append(s);
                        builder.append(",");
                    }
                    jsonObject.addProperty("DNS解析", builder.substring(0, builder.length() -1));
                }
            }
        }
        return new Gson().toJson(jsonObject);
    }

    public void uploadToOssAndServer(final EvalResult result, final int exerciseId) {
        // Returns without uploading or reporting when the local recording path cannot be parsed or
        // the file does not exist.
        String path = Uri.parse(result.localpath).getPath();
        if (path == null) {
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            return;
        }
        getOssTokenObservable()
        .subscribeOn(Schedulers.io())
        .flatMap(new Function<OssToken, Flowable<OssEvent>>() {
            @Override
            public Flowable<OssEvent> apply(@NonNull OssToken ossToken) throws Exception {
                // The fetched token is cached for later uploads, and a clone is extended so the
                // cached object key is never changed.
                BaseActivity.this.ossToken = ossToken;
                ossToken = ossToken.clone();
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                String time = df.format(new Date());
                // Example: exercise 17 gives objectKey + "/17_yyyyMMdd_HHmmss.wav", with the time
                // at upload.
                ossToken.objectKey = ossToken.objectKey + "/" + exerciseId + "_" + time + ".wav";
                ossToken.uploadFile = file;
                return OssUploadUtil.getOssObservable(BaseActivity.this, ossToken);
            }
        })
        .subscribe(new Consumer<OssEvent>() {
            @Override
            public void accept(@NonNull OssEvent ossEvent) throws Exception {
                // Only the final RESULT event reports the scores with the uploaded object key.
                if (ossEvent.type == OssEvent.OssEventType.RESULT) {
                    uploadEvalData(ossEvent, result, exerciseId);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // On any failure the scores are still reported, with an empty osspath.
                uploadEvalData(null, result, exerciseId);
            }
        });

    }

    @Override
    public void showDialog(String title, CharSequence tip, String text1, View.OnClickListener clickListener) {
        // In OTT mode every overload forwards to a longer one with null for the missing buttons,
        // ending in the nine-argument version that shows the OTT dialog; otherwise the parent
        // class draws it.
        if (isOtt) {
            showDialog(title, tip, text1, clickListener, null);
        }else {
            super.showDialog(title, tip, text1, clickListener);
        }
    }

    @Override
    public void showDialog(String title, CharSequence tip, String text1, View.OnClickListener clickListener1, View.OnClickListener closeListner) {
        if (isOtt) {
            showDialog(title, tip, text1, clickListener1, null, null, closeListner);
        }else {
            super.showDialog(title, tip, text1, clickListener1, closeListner);
        }
    }

    @Override
    public void showDialog(String title, CharSequence tip, String text1, View.OnClickListener clickListener1, String text2, View.OnClickListener clickListener2) {
        if (isOtt) {
            showDialog(title, tip, text1, clickListener1, text2, clickListener2, null);
        }else {
            super.showDialog(title, tip, text1, clickListener1, text2, clickListener2);
        }
    }

    @Override
    public void showDialog(String title, CharSequence tip, String text1, View.OnClickListener clickListener1, String text2, View.OnClickListener clickListener2, View.OnClickListener closeListener) {
        if (isOtt) {
            showDialog(title, tip, text1, clickListener1, text2, clickListener2, null, null, closeListener);
        }else {
            super.showDialog(title, tip, text1, clickListener1, text2, clickListener2, closeListener);
        }
    }

    @Override
    public void showDialog(String title, CharSequence tip, String text1, View.OnClickListener clickListener1, String text2, View.OnClickListener clickListener2, String text3, View.OnClickListener clickListener3) {
        if (isOtt) {
            showDialog(title, tip, text1, clickListener1, text2, clickListener2, text3, clickListener3, null);
        }else {
            super.showDialog(title, tip, text1, clickListener1, text2, clickListener2, text3, clickListener3);
        }
    }

    @Override
    public void showDialog(String title, CharSequence tip, String text1, View.OnClickListener clickListener1, String text2, View.OnClickListener clickListener2, String text3, View.OnClickListener clickListener3, View.OnClickListener closeListener) {
        if (isOtt) {
            // End of the OTT chain: all overloads arrive here, with null for any button or close
            // listener they lack.
            DialogUtil.showOttDialog(this, title, tip, text1, clickListener1, text2, clickListener2, text3, clickListener3, closeListener);
        }else {
            super.showDialog(title, tip, text1, clickListener1, text2, clickListener2, text3, clickListener3, closeListener);
        }
    }

    private Flowable<OssToken> getOssTokenObservable() {
        // The first call fetches a token for the evaluation audio path; after uploadToOssAndServer
        // caches it, the same token is reused.
        if (ossToken == null) {
            return ApiHandler.getBaseApi().getOssUtoken("vschool/evaluation_audio_path");
        } else {
            return Flowable.just(ossToken);
        }
    }

    private void uploadEvalData(OssEvent ossEvent, EvalResult result, int exerciseId) {
        AudioDataBody audioDataBody = new AudioDataBody();
        AudioDataBody.AudioDataItem item = new AudioDataBody.AudioDataItem();
        item.exercise_id = exerciseId;
        // Class and lesson ids come from the room data in the live screen and from the id getters
        // in the review screen; other subclasses leave them at their defaults.
        if (this instanceof WangXiaoActivity){
            WangXiaoActivity wangXiaoActivity = (WangXiaoActivity) this;
            Room roomData = wangXiaoActivity.getRoomData();
            if (roomData != null) {
                if (roomData.cls != null) item.vs_class_id = roomData.cls.id;
                if (roomData.lesson != null) item.milesson_item_id = roomData.lesson.id;
            }
        }else if (this instanceof ReviewActivity){
            ReviewActivity reviewActivity = (ReviewActivity) this;
            item.vs_class_id = reviewActivity.getClassId();
            item.milesson_item_id = reviewActivity.getLessonId();
        }
        item.text = result.content;
        // Scores are truncated by the int cast, for example 87.9 becomes 87.
        item.integrity = (int) result.integrity;
        item.fluency = (int) result.fluency;
        item.overall = (int) result.score;
        item.pronunciation = (int) result.pron;
        if (ossEvent == null) {
            item.osspath = "";
        } else {
            item.osspath = ossEvent.objectKey;
        }
        // mp3path is always sent empty.
        item.mp3path = "";
        audioDataBody.save_value = item;
        // The result is only logged; failures are neither retried nor shown to the user.
        ApiHandler.getBaseApi().uploadData(audioDataBody)
        .subscribeOn(Schedulers.io())
        .subscribe(new Consumer<BaseNetResult>() {
            @Override
            public void accept(BaseNetResult baseNetResult) throws Exception {
                Logger.d("Oss", "中断答题音频上传数据成功: " + baseNetResult.retcode + ", " + baseNetResult.description);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                Logger.d("Oss", "中断答题音频上传数据失败：" + throwable.getMessage());
            }
        });
    }
}
