/*
 * A process-wide singleton that sets up the SDK's routing, preferences, video cache, networking,
 * logging and skin support. It then offers login, loading of course resources and entry into a
 * class. init must run first, because it stores the application context that every other method
 * reads. login and loadResource do their work on RxJava's io scheduler and report through nullable
 * callbacks on the Android main thread. loadResource is a three-stage chain: download resource.apk
 * if it is absent, load it as a skin, then initialise LoadResourceUtil from the same file.
 */
package com.jalrorix.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.activity.LoadResActivity;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.util.network.NetWorkHelper;
import com.jalrorix.videocache.VideoProxy;
import com.jalrorix.wangxiao.util.WxUtils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;

import skin.support.SkinCompatManager;
import skin.support.app.SkinCardViewInflater;
import skin.support.constraint.app.SkinConstraintViewInflater;
import skin.support.design.app.SkinMaterialViewInflater;
import skin.support.utils.Slog;

public class JalrorixSDKManager {
    /**
     * JalroRixSDK版本号
     */
    private static final String VERSION = "1.1";
    /**
     * These are mutable static settings that init reads once. Changes to them take effect only if
     * they are made before init is called. CHANNEL is the exception, since getUserAgent reads it
     * again on every call.
     */
    public static class Config {
        public static String ENV = "ott.sdk-host.example";
        public static int MAX_CACHE_COUNT = 20;
        /**
         * The trailing L turns the last multiplication into long arithmetic. 2*1024*1024 = 2097152
         * stays within int range, and times 1024L gives 2147483648 bytes, a value that int could
         * not hold.
         */
        public static long MAX_CACHE = 2 * 1024 * 1024 * 1024L;
        public static String LOG_DIR = "namiboxlog";
        /**
         * httpdns账户id
         */
        public static String HTTPDNS_ACCOUNT_ID = "YOUR_HTTPDNS_ACCOUNT_ID";
        public static String CHANNEL = "defaultChannel";
    }

    private Context context;
    private boolean isDebug;

    /**
     * volatile makes sure a thread that sees the field as non-null in getInstance's unsynchronised
     * first check also sees a fully constructed object.
     */
    private static volatile JalrorixSDKManager instance;

    private JalrorixSDKManager() {

    }

    public static JalrorixSDKManager getInstance() {
        if (instance == null) {
            synchronized (JalrorixSDKManager.class) {
                if (instance == null) {
                    instance = new JalrorixSDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     * @param application
     * @param isDebug 是否开启log日志
     */
    public void init(Application application, boolean isDebug) {
        // The context has to be stored before anything below runs, because the preference calls,
        // getUserAgent and Utils.getBaseUrl all read it.
        context = application.getApplicationContext();
        this.isDebug = isDebug;
        WxUtils.DEBUG = isDebug;

        // ARouter's log and debug switches are turned on before ARouter.init so that they apply to
        // that initialisation.
        if (isDebug) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(application);
        PreferenceUtil.setEnv(context, Config.ENV);
        PreferenceUtil.setChannel(context, Config.CHANNEL);
        PreferenceUtil.setLogDir(context, Config.LOG_DIR);
        VideoProxy.init(Config.MAX_CACHE_COUNT, Config.MAX_CACHE, true);
        NetWorkHelper.getInstance().init(context, Config.HTTPDNS_ACCOUNT_ID, getUserAgent(), "sdk-host.example", Utils.getBaseUrl(context));
        LoggerFormatStrategy formatStrategy = LoggerFormatStrategy.newBuilder()
                .tag("[NB]")
                .folder(PreferenceUtil.getLogDir(context))
                .build();
        // The disk adapter is added whatever isDebug is, so file logging to the configured log
        // folder is always on. Each further call to init registers another pair of adapters.
        Logger.addLogAdapter(new DiskLogAdapter(formatStrategy));
        AndroidLogFormatStrategy androidFormatStrategy = AndroidLogFormatStrategy.newBuilder()
                .tag("[NB]")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(androidFormatStrategy) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                // This returns the init parameter captured by the anonymous class, not the field,
                // so console output follows the isDebug value given to the init call that added
                // this adapter.
                return isDebug;
            }
        });

        Slog.DEBUG = isDebug;
        SkinCompatManager.withoutActivity(application)                 // 基础控件换肤初始化
                .setSkinAllActivityEnable(false)
                .addStrategy(new CustomSDCardLoader())                 // 自定义加载策略
                .addInflater(new SkinMaterialViewInflater())           // material design 控件换肤初始化 [可选]
                .addInflater(new SkinConstraintViewInflater())         // ConstraintLayout 控件换肤初始化[可选]
                .addInflater(new SkinCardViewInflater())               // CardView v7 控件换肤初始化[可选]
                .setSkinStatusBarColorEnable(false)                     // 关闭状态栏换肤[可选]
                .setSkinWindowBackgroundEnable(false)                   // 关闭windowBackground换肤[可选]
                .loadSkin();
    }

    /**
     * 通过咪咕token登录
     * @param json {
    "provinceId": "...",
    "cityCode": "...",
    "cpCode": "...",
    "userGroup": "...",
    "userid": "...",
    "token": "...",
    "deviceId": "...",
    "stbid": "...",
    "accountId": "..."
    }
     * @param callback
     */
    public void login(String json, final LoginCallback callback) {
        // This relies on init having already set context, since the base URL is resolved from it.
        String url = Utils.getBaseUrl(context) + "/api/auth/login_migu";
        // new JsonParser().parse runs on the caller's thread and throws if the JSON is malformed,
        // before any callback is made. Only the request itself runs on io, and the result is
        // delivered on the main thread.
        ApiHandler.getBaseApi().commonJsonPost(url, new JsonParser().parse(json))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonElement>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonElement element) {
                        com.jalrorix.util.Logger.d("onNext: " + element);
                        // Success needs a JSON object with a primitive retcode whose string form
                        // is exactly SUCC. For example, {"retcode":"FAIL"}, {"retcode":0} or a
                        // JSON array all end in onLoginFail.
                        if (element.isJsonObject() && element.getAsJsonObject().get("retcode") != null
                                && element.getAsJsonObject().get("retcode").isJsonPrimitive()
                                && "SUCC".equals(element.getAsJsonObject().get("retcode").getAsString())) {
                            if (callback != null) callback.onLoginSuccess();
                        } else {
                            if (callback != null) callback.onLoginFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parsing errors are also reported as onLoginFail, which
                        // carries no detail, so the caller cannot tell a rejected login from a
                        // network failure.
                        if (callback != null) callback.onLoginFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 下载,初始化，加载课程资源换肤包
     * @param callback
     */
    public void loadResource(final ResourceCallback callback) {
        com.jalrorix.util.Logger.d("loadResource");
        // Stage one runs on the io thread. Any exception thrown in any stage skips the stages
        // after it and goes directly to onError below.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = Utils.getBaseUrl(context) + "/namischool/v1/resource/resource_apk-debug.apk";
                final File resourceFile = getResourceFile("resource.apk");
                // A file that already exists is reused without being checked or downloaded again.
                // Deleting it is therefore the only way to make this step fetch it anew.
                if (!resourceFile.exists()) {
                    boolean b = NetworkUtil.downloadFile(NetWorkHelper.getOkHttpClient(), url, resourceFile);
                    if (!b) {
                        // This message becomes the String passed to onLoadFail.
                        throw new Exception("resource download fail!!!");
                    }
                }
                return true;
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Boolean> e) throws Exception {
                        // The loader is asynchronous, so its listener is adapted into the emitter.
                        // onSuccess emits a single true and completes, while onFailed wraps the
                        // message in a Throwable. Integer.MAX_VALUE is passed to loadSkin as the
                        // loader strategy type.
                        SkinCompatManager.getInstance().loadSkin("resource.apk", new SkinCompatManager.SkinLoaderListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess() {
                                e.onNext(true);
                                e.onComplete();
                            }

                            @Override
                            public void onFailed(String errMsg) {
                                e.onError(new Throwable(errMsg));
                            }
                        }, Integer.MAX_VALUE);
                    }
                });
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Boolean> e) throws Exception {
                        // This resolves the same file as stage one, so it sees the same
                        // external-or-internal directory choice.
                        String path = getResourceFile("resource.apk").getAbsolutePath();
                        LoadResourceUtil.getInstance().init(context, path, new LoadResourceUtil.InitCallback() {
                            @Override
                            public void onInitSuccess() {
                                e.onNext(true);
                                e.onComplete();
                            }

                            @Override
                            public void onInitFail(Throwable e1) {
                                e.onError(e1);
                            }
                        });
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Each stage emits exactly one true, so this runs once, after both the
                        // skin load and the LoadResourceUtil initialisation have succeeded.
                        if (callback != null) callback.onLoadSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.jalrorix.util.Logger.e(e, "onError");
                        // A failure in the download, the skin load or the initialisation ends up
                        // here. e.getMessage() may be null for exceptions that carry no message.
                        if (callback != null) callback.onLoadFail(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 进入课程
     * @param activity
     * @param json {
    "sid": "123456", //必填
    "teacherName": "", //非必填
    "teacherHead": "", //非必填
    "courseCover": "http://...", //非必填
    "courseUrl": "http://...", //有userId时必填
    "callbackUrl": "http://...", //有userId时必填
    "userCover": "http://...", //非必填
    "userId": "1234" //非必填
    }
     * @param cookie
     * @param requestCode
     */
    public void enterClass(Activity activity, String json, String cookie, int requestCode) {
        // For example, a cookie value abc gives "sessionid=abc; Domain=.sdk-host.example;
        // httponly; Path=/". It is synced for the base URL before the activity starts, so pages
        // loaded there can send it.
        String s = "sessionid=" + cookie + "; Domain=.sdk-host.example; httponly; Path=/";
        NetworkUtil.syncCookie(context, Utils.getBaseUrl(activity), s);
        // The Intent is built from the application context but started from the caller's activity.
        // The result therefore arrives in that activity's onActivityResult under requestCode.
        Intent intent = new Intent(context, LoadResActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("data", json);
        activity.startActivityForResult(intent, requestCode);
    }

    public void openWeb(String url) {
        WebViewUtil.openView(url, "fullscreen", 0);
    }

    public File getResourceFile(String name) {
        File externalFilesDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable. In that case the
        // file is placed under the app's internal files directory.
        File parent = externalFilesDir == null ? context.getFilesDir() : externalFilesDir;
        return new File(parent, name);
    }

    public String getUserAgent() {
        // With the defaults, this yields the system default user agent followed by "
        // JalroRixSDK/Android/1.1/defaultChannel".
        return NetworkUtil.getDefaultUserAgent(context) + " JalroRixSDK/Android/" + VERSION + "/" + Config.CHANNEL;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * This is the callback for login. At most one of its methods is called for each login call,
     * and it is called on the main thread.
     */
    public interface LoginCallback {
        void onLoginSuccess();
        void onLoginFail();
    }

    /**
     * This is the callback for loadResource. error carries the message of whichever stage failed.
     */
    public interface ResourceCallback {
        void onLoadSuccess();
        void onLoadFail(String error);
    }


    /**
     * The field names match the JSON keys that login documents for its request body.
     */
    public static class LoginParams {
        public String provinceId; //省code
        public String cityCode; //市code
        public String cpCode; //cpCode
        public String userGroup; //客户群id
        public String userid; //用户订购的手机号
        public String token; //咪咕登录后的凭证
        public String deviceId; //盒子的设备id
        public String stbid; //盒子的设备id
        public String accountId; //盒子的设备id
    }
}
