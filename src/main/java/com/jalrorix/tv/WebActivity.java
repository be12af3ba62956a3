/*
 * Hosts a full-screen WebView that loads the URL passed in the intent, exposes a WebAppInterface
 * to the page as "Namiboxnet", and covers the page with a launch image or a spinner until a page
 * finishes. onCreate reads the extras, builds the WebView in initView, loads the URL and starts an
 * update check through CheckPresenter. checkSuccess reloads the page and may download a new launch
 * image, whose result comes back through progressHandler into KyPreferUtils. The page calls in
 * through the interface (enterClass, goBack), while this class calls the page with javascript:
 * URLs for the back key and for BroadcastEvents from EventBus.
 */
package com.jalrorix.tv;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dangbei.edeviceid.LogUtil;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.jalrorix.commonlib.activity.LoadResActivity;
import com.jalrorix.tv.launch.CheckPresenter;
import com.jalrorix.tv.launch.CheckView;
import com.jalrorix.tv.launch.EquipmentJson;
import com.jalrorix.tv.util.DownloadeManager;
import com.jalrorix.tv.util.KyPreferUtils;
import com.jalrorix.tv.util.SpUtil;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.Utils;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebActivity extends Activity implements CheckView{
    /**
     * Looked up in onCreate and again in initView; both lookups return the same view.
     */
    private WebView wb_user;
    ImageView advertisementImg;
    RelativeLayout rlLoading;
    SpinKitView skView;
    /**
     * Taken from the "LOADURL" extra; onNewIntent replaces it and nextActivity loads it again.
     */
    private String loadUrl;
    /**
     * Filled once in initView with the stored "xToken", so a token saved later is not sent until
     * initView runs again; headersFor decides which URLs get it.
     */
    private Map<String, String> extraHeaders;

    /**
     * Default for a missing "type" extra; type 1 shows the launch image, any other type shows the
     * spinner, and type 0 also requests permissions.
     */
    public static int TYPE_LAUNCH = 1;
    private int type;
    /**
     * Create time of the launch image from the last successful check, stored next to the
     * downloaded path so the next check can compare against it.
     */
    private long createTime;
    private DownloadeManager dm;
    /**
     * Local image path: set from checkLocalFile in checkSuccess, then overwritten by the download
     * result.
     */
    private String path;
    private CheckPresenter checkPresenter;

    /**
     * Built while the activity is constructed, so messages run on the main looper. What 1002
     * carries the downloaded path in obj and is logged as success; the path and createTime are
     * stored only when the path is non-empty. What 1001 is only logged.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1002) {
                LogUtil.e("download success");
                path = (String) msg.obj;
                if (!TextUtils.isEmpty(path)) {
                    KyPreferUtils.getInstance().storeLocalAdPicPath(path);
                    KyPreferUtils.getInstance().storeLastPicCreateTime(createTime);
                }
            } else if (msg.what == 1001) {
                LogUtil.e("download failed");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registers for BroadcastEvent delivery to receiveCommentEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        wb_user = (WebView) findViewById(R.id.wb_user);
        advertisementImg = (ImageView) findViewById(R.id.advertisementImg);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        skView = (SpinKitView) findViewById(R.id.sk_view);
        Intent intent = getIntent();
        // Returning here skips initView, the first load and the update check.
        if (intent == null) {
            return;
        }
        loadUrl = intent.getStringExtra("LOADURL");
        type = intent.getIntExtra("type", TYPE_LAUNCH);
        // Only type 0 asks for phone-state and storage permissions; the granted callback does
        // nothing and a denial only shows a toast. When getNewPlatform() is 1, it also connects
        // HMSAgent and runs its update check, ignoring both results.
        if (type == 0) {
            SoulPermission.getInstance().checkAndRequestPermissions(
                    Permissions.build("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"),
                    new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(Permission[] allPermissions) {

                        }

                        @Override
                        public void onPermissionDenied(Permission[] refusedPermissions) {
                            Toast.makeText(WebActivity.this, "您暂未同意系统权限获取，请退出后重新获取",
                                    Toast.LENGTH_SHORT).show();

                        }
                    });
            if (MyApplication.getInstance().getNewPlatform() == 1) {
                HMSAgent.connect(this, new ConnectHandler() {
                    @Override
                    public void onConnect(int rst) {

                    }
                });
                HMSAgent.checkUpdate(this, new CheckUpdateHandler() {
                    @Override
                    public void onResult(int rtnCode) {
                    }
                });
            }
        }
        // initView must come before the first loadUrl so settings, clients and the JavaScript
        // interface are in place for that load.
        initView();
        wb_user.loadUrl(loadUrl);
        checkPresenter = new CheckPresenter(this);
        // The result arrives at checkSuccess or checkFailed.
        checkPresenter.checkForUpdate(11);

        // When both "logindata" and "data" are non-empty, sets the session cookie and starts
        // LoadResActivity with request code 1, as enterClass does. Any result then finishes this
        // activity in onActivityResult.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("logindata")) &&
                !TextUtils.isEmpty(getIntent().getStringExtra("data"))) {
            String cookie = "sessionid=" + getIntent().getStringExtra("logindata") + "; Domain=.eduapp.example; httponly; Path=/";
            NetworkUtil.syncCookie(this, Utils.getBaseUrl(this), cookie);
            Intent intent1 = new Intent(this, LoadResActivity.class);
            intent1.putExtra("mode", 1);
            intent1.putExtra("data", getIntent().getStringExtra("data"));
            startActivityForResult(intent1, 1);
        }

    }

    @SuppressLint({"JavascriptInterface", "WrongViewCast"})
    private void initView() {
        advertisementImg.setVisibility(View.VISIBLE);
        if (type == TYPE_LAUNCH) {
            // The cached image is decoded from the stored path only when that path is non-empty
            // and the file DownloadeManager.picSavePath/startPicPath exists; otherwise Glide shows
            // the bundled icon_launch_bg.
            if (!TextUtils.isEmpty(KyPreferUtils.getInstance().getLocalAdPicPath()) &&
                    new File(DownloadeManager.picSavePath + File.separator +
                            DownloadeManager.startPicPath).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(KyPreferUtils.getInstance().getLocalAdPicPath());
                advertisementImg.setImageBitmap(bitmap);
            } else {
                Glide.with(this).load(R.mipmap.icon_launch_bg)
                        .into(advertisementImg);
            }
        } else {
            // Non-launch types hide the image and show a FadingCircle spinner; onPageFinished
            // hides it again.
            advertisementImg.setVisibility(View.GONE);
            FadingCircle drawable = new FadingCircle();
            skView.setIndeterminateDrawable(drawable);
            rlLoading.setVisibility(View.VISIBLE);
        }
        wb_user = (WebView) findViewById(R.id.wb_user);
        wb_user.setVerticalScrollBarEnabled(false);
        wb_user.setHorizontalFadingEdgeEnabled(false);
        WebSettings wSet = wb_user.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);
        wSet.setAllowFileAccess(true);
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        // No cache for the first load; the String overload of shouldOverrideUrlLoading switches to
        // LOAD_DEFAULT for later navigations.
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb_user.setInitialScale(57);
        wSet.setDefaultTextEncodingName("utf-8");
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wSet.setLoadsImagesAutomatically(true);
        wSet.setSupportZoom(true);
        wSet.setBuiltInZoomControls(true);
        wb_user.setBackgroundColor(0);//设置wenView背景为透明
        // Page scripts reach WebAppInterface under the global name "Namiboxnet".
        wb_user.addJavascriptInterface(new WebAppInterface(this), "Namiboxnet");
        extraHeaders = new HashMap<>();
        // A missing token is sent as an empty header value.
        extraHeaders.put("xToken", SpUtil.get(this, "xToken", "").toString());
        // Each override only defers to the default WebChromeClient handling.
        wb_user.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        wb_user.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL with headers stops the WebView from loading
                // it a second time itself; from then on the cache mode stays LOAD_DEFAULT.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url, headersFor(url));
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= 21) {
                    String url = request.getUrl().toString();
                    view.loadUrl(url, headersFor(url));
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so that page never finishes loading.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page, not just the first; hiding already hidden overlays has no
                // further effect.
                super.onPageFinished(view, url);
                advertisementImg.setVisibility(View.GONE);
                rlLoading.setVisibility(View.GONE);
            }
        });
        // On API 21 and up, allows mixed content in compatibility mode and third-party cookies for
        // this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(wb_user, true);
        }
    }

    /**
     * Sends extraHeaders only to the base URL host or a host ending in ".eduapp.example", compared
     * without case. For example "m.eduapp.example" gets the token, "eduapp.example" gets it only
     * if it is the base host, and "other.org" gets an empty map. The shared map instance is
     * returned, not a copy.
     */
    private Map<String, String> headersFor(String url) {
        String host = Uri.parse(url).getHost();
        String baseUrl = Utils.getBaseUrl(this);
        // A null base URL gives a null baseHost, and equalsIgnoreCase(null) is false.
        String baseHost = baseUrl == null ? null : Uri.parse(baseUrl).getHost();
        if (host != null && (host.equalsIgnoreCase(baseHost)
                || host.toLowerCase().endsWith(".eduapp.example"))) {
            return extraHeaders;
        }
        return new HashMap<>();
    }

    /**
     * Starts WebActivity with the URL and type read back in onCreate.
     */
    public static void goH5Activity(Context context, String loadUrl, int type) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("LOADURL", loadUrl);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause for MobclickAgent session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        // The back key is consumed and passed to the page's jsBackAction, which decides whether to
        // navigate or close. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            wb_user.loadUrl("javascript:jsBackAction()");
            return true;
        }
        return false;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        loadUrl = intent.getStringExtra("LOADURL");
        nextActivity();
    }

    /**
     * Loads the current URL without extraHeaders.
     */
    private void nextActivity() {
        wb_user.loadUrl(loadUrl);
    }

    public void goBack() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveCommentEvent(BroadcastEvent event) {
        if (!TextUtils.isEmpty(event.getJson())) {
            wb_user.loadUrl("javascript:jsReceivePublicBroadcast(" + event.getJson() + ")");
        }
    }

    /**
     * mode becomes the request code, while LoadResActivity always gets the "mode" extra 1. Called
     * from WebAppInterface on the bridge thread.
     */
    public void enterClass(String text, String sessionID, int mode) {
        //在启动课程前,需要setcookie,账户信息KEY,domain
        String cookie = "sessionid=" + sessionID + "; Domain=.eduapp.example; httponly; Path=/";
        NetworkUtil.syncCookie(this, Utils.getBaseUrl(this), cookie);
        Intent intent = new Intent(this, LoadResActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("data", text);
        startActivityForResult(intent, mode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, with any request code, finishes this activity.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus drops this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void checkSuccess(EquipmentJson equipmentJson) {
        try {
            nextActivity();
            EquipmentJson.DataBean dataBean = equipmentJson.getData();
            String versionLegaleImg = dataBean.getVersionData().getVersionLaunchImg();
            createTime = dataBean.getVersionData().getVersionCreateTime();
            dm = DownloadeManager.getInstance();
            path = dm.checkLocalFile(versionLegaleImg);
            if (createTime > KyPreferUtils.getInstance().getLstPicCreateTime() ||
                    TextUtils.isEmpty(path)) {
                LogUtil.e("download");
                dm.setData(versionLegaleImg);
                dm.download(this, progressHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkFailed() {

    }
}
