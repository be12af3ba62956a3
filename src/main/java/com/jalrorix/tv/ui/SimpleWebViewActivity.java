/*
 * Hosts a web view fragment and answers the commands its page sends through a common listener:
 * opening views or tab views, starting plugin activities, playing video, entering a class, routing
 * to exercise screens, device and network queries, login and two payment flows. Most answers go
 * back to the page as maps passed to doSendMessage, each keyed by a "command" string. The pay
 * flows keep return_url and order_id in fields so later asynchronous results can echo them, and
 * the MobileSecurePayHelper result comes back as a Handler message. parsePayResult, jalrorixLogin
 * and playVideo reply through the fragment field, so setFragment must have been called before
 * those commands arrive.
 */
package com.jalrorix.tv.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.huawei.pay.plugin.MobileSecurePayHelper;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.event.CloseViewEvent;
import com.jalrorix.commonlib.event.ExitWxEvent;
import com.jalrorix.commonlib.event.RefreshEvent;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.commonlib.fragment.CommonListener;
import com.jalrorix.commonlib.fragment.SimpleCommonListener;
import com.jalrorix.commonlib.model.SysConfig;
import com.jalrorix.tools.RePluginUtil;
import com.jalrorix.tools.WebViewUtil;
import com.jalrorix.tv.util.JalrorixAppUtils;
import com.jalrorix.tv.util.JalrorixPreferenceUtil;
import com.jalrorix.util.DeviceUuidFactory;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.Utils;
import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class SimpleWebViewActivity extends AbsFunctionActivity implements Handler.Callback {

    private static final String TAG = "SimpleWebViewActivity";
    /**
     * Fragment whose page issues the commands. It is null until setFragment runs, and back
     * handling, bus events and most replies go through it.
     */
    private AbsWebViewFragment fragment;
    /**
     * Subscription of the pending login request. jalrorixLogin and onDestroy dispose it, so at
     * most one request is live and none outlives the activity.
     */
    private Disposable disposable;
    /**
     * Uses this activity as its callback, so messages posted by the pay helper reach handleMessage
     * on the looper of the thread that built the activity.
     */
    private Handler handler = new Handler(this);
    /**
     * The message code handed to startPay and matched in handleMessage; the two places must use
     * the same value.
     */
    private static final int MSG_HWPAYRESP = 1000;
    /**
     * Written by both pay requests and read when their results arrive. A second request made
     * before the first result arrives overwrites the value the first result will report.
     */
    private String return_url;
    /**
     * Only xmPayReq sets this; the hwpayRsp reply does not include it.
     */
    private String order_id;

    public AbsWebViewFragment getFragment() {
        return fragment;
    }

    /**
     * Besides storing the fragment, this makes the fragment's close request finish this activity.
     */
    public void setFragment(AbsWebViewFragment fragment) {
        this.fragment = fragment;
        fragment.setCloseViewListener(new AbsFragment.CloseViewListener() {
            @Override
            public void closeSelf() {
                finish();
            }
        });
    }

    /**
     * Only MSG_HWPAYRESP is acted on, and its obj is treated as the JSON result string. Returning
     * true marks every message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HWPAYRESP:
                parsePayResult((String)msg.obj);
        }
        return true;
    }

    public void onBackControl() {
        // Skips a second finish call when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Builds the listener through which page commands reach native code; each override either
     * delegates to this activity or replies to the page.
     */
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

            // Picks one branch by the first key found, in the order tabs, native, url. Args with
            // none of these keys do nothing and send no reply. The caller's viewName and url are
            // passed on to the opened view together with its own arguments.
            @Override
            public void onOpenView(JsonObject args, String viewName, String url) {
                String template = null;
                float template_ratio = 0;
                String className = null;
                String packName = null;
                String argViewName = null;
                int keeplight = 0, lighteness = 0;
                boolean needGrade = false;
                boolean needCapture = false;
                // Tab view: needgrade and needcapture are read only inside this branch and the url
                // branch, and both default to false.
                if (args.has("tabs")) {
                    if (args.has("needgrade")) {
                        needGrade = args.get("needgrade").getAsBoolean();
                    }
                    if (args.has("needcapture")) {
                        needCapture = args.get("needcapture").getAsBoolean();
                    }
                    JsonObject tabs = args.get("tabs").getAsJsonObject();
                    int selectIndex = 0;
                    if (tabs.has("selectindex")) {
                        // selectindex defaults to 0, so the first tab is selected when it is
                        // absent.
                        selectIndex = tabs.get("selectindex").getAsInt();
                    }
                    String[] tabUrls = null;
                    String[] tabViewNames = null;
                    String[] tabTitles = null;
                    // Without items, nothing opens even though tabs is present.
                    if (tabs.has("items")) {
                        JsonArray items = tabs.get("items").getAsJsonArray();
                        tabUrls = new String[items.size()];
                        tabViewNames = new String[items.size()];
                        tabTitles = new String[items.size()];
                        // Each item fills the same index of three parallel arrays. A missing url
                        // becomes an empty string, while a missing title or view_name stays null.
                        for (int i = 0; i < items.size(); i++) {
                            JsonObject item = items.get(i).getAsJsonObject();
                            String tabUrl = "";
                            String tabTitle = null;
                            String tabViewName = null;
                            if (item.has("url")) {
                                tabUrl = item.get("url").getAsString();
                            }
                            if (item.has("title")) {
                                tabTitle = item.get("title").getAsString();
                            }
                            if (item.has("view_name")) {
                                tabViewName = item.get("view_name").getAsString();
                            }
                            if (needGrade) {
                                // With needgrade, every tab url gets the selected grade, e.g.
                                // a.html becomes a.html?grade=<key> through updateUrl.
                                tabUrl = updateUrl(tabUrl);
                            }
                            tabUrls[i] = tabUrl;
                            tabViewNames[i] = tabViewName;
                            tabTitles[i] = tabTitle;
                        }
                        WebViewUtil.openTabsView(viewName, url, tabUrls, tabViewNames, tabTitles, selectIndex, needCapture);
                    }
                } else if (args.has("native")) {
                    JsonObject nativeObj = args.get("native").getAsJsonObject();
                    if (nativeObj.has("classname")) {
                        className = nativeObj.get("classname").getAsString();
                    }
                    if (nativeObj.has("packname")) {
                        packName = nativeObj.get("packname").getAsString();
                    }
                    // Starts the plugin activity only when the plugin is installed; otherwise the
                    // command is dropped silently.
                    if (RePluginUtil.isPluginInstalled(packName)) {
                        RePluginUtil.startActivity(SimpleWebViewActivity.this, packName, className);
                    }
                } else if (args.has("url")) {
                    // Url branch: missing optional keys keep their defaults, which are null
                    // template and view name, ratio 0, keeplight and lighteness 0, and both flags
                    // false.
                    String urlArg = args.get("url").getAsString();
                    if (args.has("needgrade")) {
                        needGrade = args.get("needgrade").getAsBoolean();
                    }
                    if (args.has("needcapture")) {
                        needCapture = args.get("needcapture").getAsBoolean();
                    }
                    if (args.has("template")) {
                        template = args.get("template").getAsString();
                    }
                    if (args.has("template_ratio")) {
                        template_ratio = args.get("template_ratio").getAsFloat();
                    }

                    if (args.has("view_name")) {
                        argViewName = args.get("view_name").getAsString();
                    }
                    if (args.has("keeplight")) {
                        keeplight = args.get("keeplight").getAsInt();
                    }
                    if (args.has("lighteness")) {
                        lighteness = args.get("lighteness").getAsInt();
                    }
                    // The grade is appended after all arguments are read, so only the opened url
                    // changes, not the caller's url.
                    if (needGrade) {
                        urlArg = updateUrl(urlArg);
                    }
                    WebViewUtil.openView(urlArg, template, template_ratio, argViewName, viewName, url, keeplight, lighteness, needCapture);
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
                // Maps NetworkUtil's type strings to the page's vocabulary: ETHERNET becomes
                // ethernet, WIFI becomes wifi, "no network" becomes offline, and any other value
                // becomes unknown.
                String netType1 = NetworkUtil.getNetworkType(SimpleWebViewActivity.this);
                String netType = "unknown";
                if ("ETHERNET".equals(netType1)) {
                    netType = "ethernet";
                } else if ("WIFI".equals(netType1)) {
                    netType = "wifi";
                } else if ("no network".equals(netType1)) {
                    netType = "offline";
                }
                Map<String, Object> msg = new HashMap<>();
                msg.put("command", "device_net_info");
                msg.put("net_type", netType);
                // Replies to the fragment passed in, not to the field.
                fragment.doSendMessage(msg);
            }

            @Override
            public void openDeviceSetting() {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }

            @Override
            public void onOpenUrl(String url) {
                // Hands the url to whatever app handles ACTION_VIEW for it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

            @Override
            public void onVideoPlay(final AbsFragment fragment, JsonObject args) {
                playVideo(args);
            }

            @Override
            public void onEnterClass(JsonObject args) {
                // A class opened from the page never carries a video url.
                enterClass(args, null);
            }

            @Override
            public void onVerifyExercise(JsonObject args) {
                // exercise_info_url must be present; Gson's get returns null for an absent key, so
                // getAsString would fail.
                String url = args.get("exercise_info_url").getAsString();
                ARouter.getInstance()
                        .build("/jalrorixWangXiao/verifyExercise")
                        .withBoolean("isOtt", true)
                        .withString("exercise_info_url", url)
                        .navigation();
            }

            @Override
            public void onExerciseReview(JsonObject args) {
                // The page key exercises_review is forwarded under the route key
                // exercises_review_url.
                String url = args.get("exercises_review").getAsString();
                ARouter.getInstance()
                        .build("/jalrorixWangXiao/exerciseReview")
                        .withBoolean("isOtt",true)
                        .withString("exercises_review_url",url)
                        .navigation();
            }

            @Override
            public void hwPayReq(final AbsFragment fragment, JsonObject args) {
                // payInfo and its return_url are required. The whole payInfo object is converted
                // to a Map and passed to the helper with handler and MSG_HWPAYRESP, so the result
                // reaches parsePayResult through handleMessage.
                JsonObject payInfo = args.get("payInfo").getAsJsonObject();
                return_url = payInfo.get("return_url").getAsString();
                Map map = new Gson().fromJson(payInfo, Map.class);
                MobileSecurePayHelper.getInstance().startPay(SimpleWebViewActivity.this, map, handler, MSG_HWPAYRESP);
            }

            @Override
            public void xmPayReq(AbsFragment fragment, JsonObject args) {

                // All six payInfo fields are required, and price must be readable as a long.
                // order_id and return_url are stored in fields before the order starts, so the
                // callbacks can report them.
                JsonObject payInfo = args.get("payInfo").getAsJsonObject();
                String custOrderId = payInfo.get("custOrderId").getAsString();
                String productName = payInfo.get("productName").getAsString();
                long price = payInfo.get("price").getAsLong();
                String orderDesc = payInfo.get("orderDesc").getAsString();
                order_id = payInfo.get("order_id").getAsString();
                return_url = payInfo.get("return_url").getAsString();

                ThirdPayProxy proxy = ThirdPayProxy.instance(SimpleWebViewActivity.this);
                // The proxy instance is fetched for each request, and setUsePreview(false) is
                // applied to it before the order is created.
                proxy.setUsePreview(false);
                proxy.createOrderAndPay(2882303761518073314L, custOrderId, productName, price, orderDesc, null, new PayCallback() {
                    @Override
                    public void onSuccess(PayOrder payOrder) {
                        long payTime = payOrder.getPayTime();
                        String miOrderId = payOrder.getMiOrderId();
                        Map<String, Object> msg = new HashMap<>();
                        msg.put("command", "xmpayRsp");
                        // 0 marks success here; onError reports the SDK's own code in this field
                        // instead.
                        msg.put("return_code", 0);
                        msg.put("payTime", payTime);
                        msg.put("miOrderId", miOrderId);
                        // The fields are read when the callback runs, so a newer pay request made
                        // in between changes what is reported.
                        msg.put("return_url", return_url);
                        msg.put("order_id", order_id);
                        fragment.doSendMessage(msg);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Map<String, Object> msg2 = new HashMap<>();
                        msg2.put("command", "xmpayRsp");
                        msg2.put("return_code", code);
                        msg2.put("return_url", return_url);
                        msg2.put("order_id", order_id);
                        msg2.put("description", msg);
                        // The failure reply has a description but no payTime or miOrderId.
                        fragment.doSendMessage(msg2);
                    }
                });
            }

            @Override
            public void onLoginStatus(JsonObject args) {
                SimpleWebViewActivity.this.onLoginStatus(args);
            }
        };
    }

    /**
     * Forwards the helper's status string unchanged as return_code in an hwpayRsp message, with an
     * empty description. If the input is not a JSON object or has no status, the error is only
     * logged and no reply is sent.
     */
    private void parsePayResult(String resultStatus){
        Logger.d("parsePayResult: " + resultStatus);
        try {
            JsonObject jsonObject = new JsonParser().parse(resultStatus).getAsJsonObject();
            String status = jsonObject.get("status").getAsString();

            Map<String, Object> msg = new HashMap<>();
            msg.put("command", "hwpayRsp");
            msg.put("return_code", status);
            msg.put("return_url", return_url);
            msg.put("description", "");
            fragment.doSendMessage(msg);
        } catch (Exception e) {
            Logger.e(e, "parsePayResult");
        }
    }

    private void jalrorixLogin() {
        // Cancels an earlier pending request so that its result cannot arrive after this one's.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Posts the device UUID to the base url plus /box/user_auth on the io scheduler, and
        // handles the answer on the main thread.
        String url = Utils.getBaseUrl(this) + "/box/user_auth";
        JsonObject param = new JsonObject();
        param.addProperty("device_id", new DeviceUuidFactory(this).getDeviceUuid().toString());
        ApiHandler.getBaseApi().commonJsonPost(url, param).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonElement>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that a later login call or onDestroy can cancel this request.
                disposable = d;
            }

            @Override
            public void onNext(JsonElement jsonElement) {
                // return_code is "0" only when retcode is the primitive "SUCC" and msg is not
                // "ERROR". For example, {retcode:SUCC} gives 0 with an empty description,
                // {retcode:SUCC,msg:ERROR} gives -1, and a non-object body gives -1.
                String returnCode = "-1";
                String description = "";
                if (jsonElement instanceof JsonObject) {
                    JsonObject jsonObj = (JsonObject) jsonElement;
                    String retcode = jsonObj.get("retcode") != null && jsonObj.get("retcode").isJsonPrimitive()
                            ? jsonObj.get("retcode").getAsString() : null;
                    if ("SUCC".equals(retcode)) {
                        if (jsonObj.has("msg")) {
                            description = jsonObj.get("msg").getAsString();
                        }
                        if (!"ERROR".equals(description)) {
                            returnCode = "0";
                        }
                    }
                }
                Map<String, Object> msg = new HashMap<>();
                msg.put("command", "applogin_result");
                msg.put("return_code", returnCode);
                msg.put("description", description);
                fragment.doSendMessage(msg);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "onError");
                Map<String, Object> msg = new HashMap<>();
                msg.put("command", "applogin_result");
                msg.put("return_code", "-1");
                msg.put("description", e.toString());
                fragment.doSendMessage(msg);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void playVideo(JsonObject args) {
        // mp4 and title are required. The other values default to duration 0, auto_play false,
        // seektime 0, size 0, hearts_got -1, and null notify_url and interrupt.
        String mp4 = args.get("mp4").getAsString();
        String title = args.get("title").getAsString();
        float duration = 0;
        if (args.has("duration")) {
            duration = args.get("duration").getAsFloat();
        }
        boolean autoPlay = false;
        if (args.has("auto_play")) {
            autoPlay = args.get("auto_play").getAsBoolean();
        }
        int seekTime = 0;
        if (args.has("seektime")) {
            seekTime = args.get("seektime").getAsInt();
        }
        int size = 0;
        if (args.has("size")) {
            size = args.get("size").getAsInt();
        }
        int heartsGot = -1;
        if (args.has("hearts_got")) {
            heartsGot = args.get("hearts_got").getAsInt();
        }
        String notifyUrl = null;
        if (args.has("notify_url")) {
            notifyUrl = args.get("notify_url").getAsString();
        }
        String interrupt = null;
        if (args.has("interrupt")) {
            JsonObject interruptJson = args.get("interrupt").getAsJsonObject();
            // interrupt is passed on as its JSON text, not as an object.
            interrupt = interruptJson.toString();
        }
        // The duration is truncated to an int, e.g. 12.9 becomes 12. The play result is forwarded
        // to the fragment field.
        onVideoPlay(mp4, title, autoPlay, seekTime, (int) duration, size, heartsGot, notifyUrl, interrupt, new VideoPlayCallback() {
            @Override
            public void onPlayResult(String updatedVideoUrl, String resultJson, boolean playResult, String resultString) {
                // postVideoPlay takes resultString before resultJson, which is the reverse of the
                // callback's order.
                fragment.postVideoPlay(updatedVideoUrl, resultString, resultJson, playResult);
            }
        });
    }

    private void enterClass(JsonObject args, String videoUrl) {
        // start_at, ws_url, im_group_id and http_urls are required; race_url and scan_url may be
        // null. The route always gets the same fixed flags for the TV case: no IM, no camera,
        // forced fullscreen and hidden share.
        String startAt = args.get("start_at").getAsString();
        String wsUrl = args.get("ws_url").getAsString();
        String raceUrl = null;
        if (args.has("race_url")) {
            raceUrl = args.get("race_url").getAsString();
        }
        String groupId = args.get("im_group_id").getAsString();
        String scanUrl = null;
        if (args.has("scan_url")) {
            scanUrl = args.get("scan_url").getAsString();
        }
        JsonObject urlsArg = args.get("http_urls").getAsJsonObject();
        ARouter.getInstance().build("/jalrorixWangXiao/openClass")
                .withString("start_at", startAt)
                .withBoolean("im_banned", true)
                .withBoolean("forceFullscreen", true)
                .withBoolean("hasIM", false)
                .withBoolean("hasCamera", false)
                .withBoolean("hasFastEvaluation", false)
                .withBoolean("hide_share", true)
                .withString("ws_url", wsUrl)
                .withString("video_url", videoUrl)
                .withString("race_url", raceUrl)
                .withString("im_group_id", groupId)
                .withBoolean("isOtt", true)
                .withString("http_urls", urlsArg.toString())
                .withString("scan_url", scanUrl)
                .navigation(this);
    }

    /**
     * Adds the grade with ? or & depending on whether the url already has a query. With no
     * selected grade the value is empty, e.g. a?x=1 becomes a?x=1&grade=.
     */
    private String updateUrl(String url) {
        String grade = "";
        SysConfig.GradeItem selectGradeItem = JalrorixPreferenceUtil.getSelectGradeItem(this);
        if (selectGradeItem != null) {
            grade = selectGradeItem.key;
        }
        if (url.contains("?")) {
            url = url + "&grade=" + grade;
        } else {
            url = url + "?grade=" + grade;
        }
        return url;
    }

    @Override
    public void onBackPressed() {
        // When a fragment is set, back goes to it; the default back behaviour applies only when
        // there is none.
        if (fragment != null) {
            fragment.onBackControl();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending pay-result messages and disposes the login request, so no reply reaches
        // the fragment after destruction.
        hideProgress();
        handler.removeCallbacksAndMessages(null);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeView(CloseViewEvent event) {
        // Finishes only when the event names this fragment's view.
        if (fragment != null && fragment.getViewName().equals(event.viewName)) {
            Logger.d("close view " + fragment.getViewName());
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent event) {
        String destViewName = event.destViewName;
        String url = event.url;
        // Every refresh event is forwarded with its destination name and url; nothing is filtered
        // here.
        if (fragment != null) {
            fragment.refreshView(destViewName, url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitApp(ExitWxEvent event) {
        // Any exit event ends the whole app, not just this screen.
        JalrorixAppUtils.exit();
    }

    /**
     * The player callbacks below only defer to the superclass.
     */
    @Override
    public void playUpdate(long position, long duration, long bufferedPosition) {
        super.playUpdate(position, duration, bufferedPosition);

    }

    @Override
    public void playStateChange(boolean playBackWhenReady, int playbackState) {
        super.playStateChange(playBackWhenReady, playbackState);
    }

    @Override
    public void playError(ExoPlaybackException error) {
        super.playError(error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void handleLoginJson(String json) {
        // The login JSON must be an object; other input throws here before onLoginStatus runs.
        JsonObject jsonElement = new JsonParser().parse(json).getAsJsonObject();
        onLoginStatus(jsonElement);
    }

    public void onLoginStatus(JsonObject jsonElement) {
        // status is required. Only "login" logs in; any other value, including an empty one, logs
        // out.
        String status = jsonElement.get("status").getAsString();
        Logger.d("onLoginStatus: " + status);
        if ("login".equals(status)) {
            JalrorixAppUtils.onLogin(this, jsonElement);
        } else {
            JalrorixAppUtils.onLogout(this);
        }
    }

}
