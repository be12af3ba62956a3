/*
 * Hosts a web-view fragment and turns commands sent from its page into native actions.
 * initCommonListener returns the listener that receives those commands. Many handlers reply to the
 * page by passing a HashMap with a "command" key to fragment.doSendMessage. Video lookups run as a
 * single RxJava request whose Disposable is kept in one field, so a new request, a cancelled
 * progress dialog or onDestroy can stop it. EventBus events close or refresh the hosted view by
 * name. A Handler routes payment-response messages to parsePayResult. setFragment must be called
 * before the fragment field is used by back handling, payment replies or events.
 */
package com.jalrorix.commonlib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bestv.ott.proxy.authen.AuthParam;
import com.bestv.ott.proxy.authen.AuthResult;
import com.bestv.ott.proxy.authen.AuthenProxy;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.event.CloseViewEvent;
import com.jalrorix.commonlib.event.RefreshEvent;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.commonlib.fragment.CommonListener;
import com.jalrorix.commonlib.fragment.SimpleCommonListener;
import com.jalrorix.tools.WebViewUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.Utils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class SimpleWebViewActivity extends AbsFunctionActivity implements Handler.Callback {

    private static final String TAG = "SimpleWebViewActivity";

    /**
     * Null until setFragment is called. onBackPressed falls back to default behaviour while it is
     * null.
     */
    private AbsWebViewFragment fragment;
    /**
     * Callbacks are delivered to handleMessage on this activity. onDestroy removes any pending
     * messages.
     */
    private Handler handler = new Handler(this);

    public AbsWebViewFragment getFragment() {
        return fragment;
    }

    public void setFragment(AbsWebViewFragment fragment) {
        this.fragment = fragment;
        // Lets the fragment close itself by finishing the whole activity.
        fragment.setCloseViewListener(new AbsFragment.CloseViewListener() {
            @Override
            public void closeSelf() {
                finish();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only MSG_HWPAYRESP has a case, and its obj must be a JSON String. Every message is
        // reported as handled, whatever its code.
        switch (msg.what) {
            case MSG_HWPAYRESP:
                parsePayResult((String) msg.obj);
                return true;
        }
        return true;
    }

    public void onBackControl() {
        // Skips finish when the activity is already finishing, so repeated back commands do
        // nothing extra.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected CommonListener initCommonListener() {
        return new SimpleCommonListener() {
            @Override
            public void onBackControl() {
                SimpleWebViewActivity.this.onBackControl();
            }

            @Override
            public void appLogin() {
                jalrorixLogin();
            }

            @Override
            public void onOpenView(JsonObject jsonObject, String viewName, String templateRatio) {
                // Two command shapes are recognised: a "tabs" object opens a tabbed view, and a
                // "url" without a "native" key opens a single view. Any other shape is ignored.
                if (jsonObject.has("tabs")) {

                    if (jsonObject.has("needgrade")) {
                        jsonObject.get("needgrade").getAsBoolean();
                    }
                    boolean needCapture = jsonObject.has("needcapture") && jsonObject.get("needcapture").getAsBoolean();
                    JsonObject tabsObj = jsonObject.get("tabs").getAsJsonObject();
                    // Defaults to the first tab when "selectindex" is absent.
                    int selectIndex = 0;
                    if (tabsObj.has("selectindex")) {
                        selectIndex = tabsObj.get("selectindex").getAsInt();
                    }
                    if (tabsObj.has("items")) {
                        JsonArray itemsArray = tabsObj.get("items").getAsJsonArray();
                        // The three arrays are parallel by item index. A missing "url" becomes an
                        // empty string, while a missing "title" or "view_name" becomes null.
                        String[] urlarr = new String[itemsArray.size()];
                        String[] vnamearr = new String[itemsArray.size()];
                        String[] titlearr = new String[itemsArray.size()];
                        for (int j = 0; j < itemsArray.size(); j++) {
                            JsonObject itemObject = itemsArray.get(j).getAsJsonObject();
                            String url = itemObject.has("url") ? itemObject.get("url").getAsString() : "";
                            String title = itemObject.has("title") ? itemObject.get("title").getAsString() : null;
                            String vname = itemObject.has("view_name") ? itemObject.get("view_name").getAsString() : null;
                            urlarr[j] = url;
                            vnamearr[j] = vname;
                            titlearr[j] = title;
                        }
                        WebViewUtil.openTabsView(viewName, templateRatio, urlarr, vnamearr, titlearr, selectIndex, needCapture);
                    }
                } else if (!jsonObject.has("native") && jsonObject.has("url")) {
                    String url = jsonObject.get("url").getAsString();
                    if (jsonObject.has("needgrade")) {
                        jsonObject.get("needgrade").getAsBoolean();
                    }
                    boolean needCapture = jsonObject.has("needcapture") && jsonObject.get("needcapture").getAsBoolean();
                    String template = jsonObject.has("template") ? jsonObject.get("template").getAsString() : null;
                    // Absent numeric options fall back to 0, and absent strings fall back to null.
                    float ratio = jsonObject.has("template_ratio") ? jsonObject.get("template_ratio").getAsFloat() : 0f;
                    int keeplight = jsonObject.has("keeplight") ? jsonObject.get("keeplight").getAsInt() : 0;
                    int lighteness = jsonObject.has("lighteness") ? jsonObject.get("lighteness").getAsInt() : 0;
                    String vname = jsonObject.has("view_name") ? jsonObject.get("view_name").getAsString() : null;
                    WebViewUtil.openView(url, template, ratio, vname, viewName, templateRatio, keeplight, lighteness, needCapture);
                }
            }

            @Override
            public void onMsgError(Exception e) {
                Logger.e(e, "消息错误");
            }

            @Override
            public String getSystemInfo() {
                return Utils.getSystemMessage(SimpleWebViewActivity.this);
            }

            @Override
            public void getDeviceNetInfo(AbsFragment fragment) {
                String networkType = NetworkUtil.getNetworkType(SimpleWebViewActivity.this);
                // Maps the network utility's labels to the page's values. For example, "WIFI"
                // becomes "wifi", "no network" becomes "offline", and any unrecognised label
                // becomes "unknown".
                String net_type = "unknown";
                if ("ETHERNET".equals(networkType)) {
                    net_type = "ethernet";
                } else if ("WIFI".equals(networkType)) {
                    net_type = "wifi";
                } else if ("no network".equals(networkType)) {
                    net_type = "offline";
                } else {
                    net_type = "unknown";
                }
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("command", "device_net_info");
                reply.put("net_type", net_type);
                fragment.doSendMessage(reply);
            }

            @Override
            public void openDeviceSetting() {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }

            @Override
            public void onOpenUrl(String url) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clears component and selector so only the action, category and data decide which
                // app handles the URL.
                intent.setComponent(null);
                intent.setSelector(null);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }

            @Override
            public void queryToken(AbsFragment fragment) {
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("command", "query_token_result");
                // The reply always carries an empty token.
                reply.put("token", "");
                fragment.doSendMessage(reply);
            }

            @Override
            public void onVideoPlay(AbsFragment fragment, JsonObject jsonObject) {
                // Action 0 means "play the fetched URL". handleResult treats action 1 as entering
                // a class instead.
                getVideoUrl(jsonObject, 0);
            }

            @Override
            public void onEnterClass(JsonObject jsonObject) {
                WebViewUtil.enterClass(SimpleWebViewActivity.this, jsonObject, null);
            }

            @Override
            public void onVerifyExercise(JsonObject jsonObject) {
                // The key must be present: Gson's get returns null for a missing key, and
                // getAsString would then throw.
                String url1 = jsonObject.get("exercise_info_url").getAsString();
                ARouter.getInstance()
                        .build("/jalrorixWangXiao/verifyExercise")
                        .withBoolean("isOtt", true)
                        .withString("exercise_info_url", url1)
                        .navigation();
            }

            @Override
            public void onExerciseReview(JsonObject jsonObject) {
                String url1 = jsonObject.get("exercises_review").getAsString();
                ARouter.getInstance()
                        .build("/jalrorixWangXiao/exerciseReview")
                        .withBoolean("isOtt", true)
                        .withString("exercises_review_url", url1)
                        .navigation();
            }

            @Override
            public void miguPayReq(AbsFragment fragment, JsonObject jsonObject) {
                mgPay(fragment, jsonObject);
            }

            @Override
            public void miguAuth(AbsFragment fragment, JsonObject jsonObject) {
                mgAuth(fragment, jsonObject);
            }

            @Override
            public void hwPayReq(AbsFragment fragment, JsonObject jsonObject) {

            }

            @Override
            public void xmPayReq(AbsFragment fragment, JsonObject jsonObject) {

            }
        };
    }

    /**
     * Deserialises "param" into AuthParam using the given date format and calls the proxy's order
     * method with the page-supplied timeout. It then sends the AuthResult back to the page as JSON
     * text under "migupayRsp".
     */
    private void mgPay(AbsFragment fragment, JsonObject jsonObject) {
        JsonObject param = jsonObject.get("param").getAsJsonObject();
        long timeout = jsonObject.get("timeout").getAsLong();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        AuthParam authParam = gson.fromJson(param, AuthParam.class);
        AuthResult authResult = AuthenProxy.getInstance().order(authParam, timeout);
        HashMap<String, Object> message = new HashMap<>();
        message.put("command", "migupayRsp");
        message.put("result", gson.toJson(authResult));
        fragment.doSendMessage(message);
    }

    /**
     * Follows the same steps as mgPay, but calls auth and replies with "miguAuthRsp".
     */
    private void mgAuth(AbsFragment fragment, JsonObject jsonObject) {
        JsonObject param = jsonObject.get("param").getAsJsonObject();
        long timeout = jsonObject.get("timeout").getAsLong();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        AuthParam authParam = gson.fromJson(param, AuthParam.class);
        AuthResult authResult = AuthenProxy.getInstance().auth(authParam, timeout);
        HashMap<String, Object> message = new HashMap<>();
        message.put("command", "miguAuthRsp");
        message.put("result", gson.toJson(authResult));
        fragment.doSendMessage(message);
    }

    private static final int MSG_HWPAYRESP = 1000;
    private String order_id;
    /**
     * Included as-is in the "hwpayRsp" reply. A null value is still put into the map.
     */
    private String return_url;

    /**
     * Parses the "status" field and forwards it to the page. Any failure, such as malformed JSON,
     * a non-object or a missing "status", is only logged, and no reply is sent.
     */
    private void parsePayResult(String result) {
        Logger.d("parsePayResult: " + result);
        try {
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(result);
            JsonObject jo = el.getAsJsonObject();
            String return_code = jo.get("status").getAsString();
            HashMap<String, Object> reply = new HashMap<>();
            reply.put("command", "hwpayRsp");
            reply.put("return_code", return_code);
            reply.put("return_url", return_url);
            reply.put("description", "");
            fragment.doSendMessage(reply);
        } catch (Exception e) {
            Logger.e(e, "parsePayResult");
        }
    }

    private void jalrorixLogin() {
    }

    private Disposable disposable;

    private void getVideoUrl(final JsonObject jsonObject, final int action) {
        final String video_id = jsonObject.get("video_id").getAsString();

        // Disposes any earlier lookup so only one request is active. onSubscribe then stores the
        // new Disposable in the same field.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Cancelling the dialog disposes the request, so neither onNext nor onError runs
        // afterwards.
        showCancelableProgress("正在获取视频信息...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        });
        // Posts user_id and video_id. The request runs on the io scheduler and results are
        // delivered on the main thread, where the UI calls are made.
        String url = Utils.getBaseUrl(this) + "/app/get_video_url";
        JsonObject param = new JsonObject();
        param.addProperty("user_id", Utils.getLoginUserId(this));
        param.addProperty("video_id", video_id);
        ApiHandler.getBaseApi().commonJsonPost(url, param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonElement>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(JsonElement result) {
                // The dialog is hidden before the result is handled, whether the result turns out
                // to be a success or not.
                hideProgress();
                Logger.d("onNext:" + result);
                handleResult(jsonObject, result, action);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "onError");
                hideProgress();
                toast("获取视频地址失败");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void handleResult(JsonObject jsonObject, JsonElement result, int action) {
        if (result instanceof JsonObject) {
            JsonObject jo = (JsonObject) result;
            // Success requires an object whose "retcode" is a primitive equal to "SUCC". Any other
            // result, including a JSON array or a missing retcode, falls through to the failure
            // toast.
            if (jo.get("retcode") != null && jo.get("retcode").isJsonPrimitive()
                    && "SUCC".equals(jo.get("retcode").getAsString())) {
                String video_url = jo.get("video_url").getAsString();
                // Action 1 enters the class with the resolved URL. Every other action value opens
                // the player.
                if (action == 1) {
                    WebViewUtil.enterClass(this, jsonObject, video_url);
                } else {
                    playVideo(jsonObject, video_url);
                }
                return;
            }
        }
        toast("获取视频地址失败");
    }

    private void playVideo(JsonObject jsonObject, String video_url) {
        // Starts the player for a result with REQUEST_VIDEO_PLAY. onActivityResult here only
        // delegates to the parent.
        ARouter.getInstance().build("/jalrorixWangXiao/openVideoPlayer").withString("video_uri", video_url)
                .navigation(this, REQUEST_VIDEO_PLAY);
    }

    @Override
    public void onBackPressed() {
        // While a fragment is attached, back is handed to it. The listener's onBackControl
        // finishes the activity if the fragment passes back through.
        if (fragment != null) {
            fragment.onBackControl();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
        // Drops pending payment messages and stops any running lookup, so no callback reaches this
        // activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeView(CloseViewEvent event) {

        // Closes only when the event names this activity's view. Events for other view names are
        // ignored.
        if (fragment != null && fragment.getViewName().equals(event.viewName)) {
            Logger.d("close view " + fragment.getViewName());
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent event) {
        String destViewName = event.destViewName;
        String url = event.url;
        if (fragment != null) {
            // Forwards the target view name and URL, and the fragment decides whether the refresh
            // applies to it.
            fragment.refreshView(destViewName, url);
        }
    }


    @Override
    public void playUpdate(long curr, long total, long buffer) {
        super.playUpdate(curr, total, buffer);
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
    }

    @Override
    public void playError(ExoPlaybackException e) {
        super.playError(e);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
