/*
 * Bridges JavaScript calls from a web page to the PayActivity it holds. Payment calls, finish and
 * goBack are forwarded to that activity, key-value storage goes through SpUtil with the activity
 * as Context, and platform, device and version queries read the MyApplication singleton.
 * publicBroadcast posts a BroadcastEvent on the default EventBus, so any subscriber, such as
 * WebActivity, can hand the JSON to its own page. Methods marked @JavascriptInterface are called
 * on a WebView background thread rather than the main thread.
 */
package com.jalrorix.tv;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dangbei.edeviceid.LogUtil;
import com.jalrorix.tv.util.SpUtil;

import org.greenrobot.eventbus.EventBus;

public class Payinterface {

    /**
     * Set once by the constructor and used as call target or Context by most bridge methods, so it
     * must be non-null.
     */
    private PayActivity activity;

    public Payinterface(PayActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void finish() {
        this.activity.goFinish();
    }

    @JavascriptInterface
    public void webLog(String log) {
        LogUtil.d("LoginInterface", log);
        // A duration of 0 equals Toast.LENGTH_SHORT; the text is shown on screen as well as
        // logged.
        Toast.makeText(this.activity, log, 0).show();
    }

    @JavascriptInterface
    public String getContent(String key) {
        // Reads with an empty default; an absent or empty value makes the method return "-1", so
        // the page can test for that sentinel instead of an empty string.
        String value = SpUtil.get(this.activity, key, "").toString();
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return "-1";
    }

    @JavascriptInterface
    public void saveContent(String key, String value) {
        SpUtil.put(this.activity, key, value);
    }

    @JavascriptInterface
    public String getPublicPlatform() {
        LogUtil.d("getPlatform:" + MyApplication.getInstance().getPlatform());
        return MyApplication.getInstance().getPlatform();
    }
    @JavascriptInterface
    public int getPublicPlatformNew() {
        LogUtil.d("getNewPlatform:" + MyApplication.getInstance().getNewPlatform());
        return MyApplication.getInstance().getNewPlatform();
    }

    @JavascriptInterface
    public String getBoxModel() {
        return MyApplication.getInstance().getBoxModel();
    }

    @JavascriptInterface
    public String getVersionName() {
        return MyApplication.getInstance().getVersionName();
    }

    @JavascriptInterface
    public void deleteContent() {
        // Takes no key, so the page cannot remove a single entry; it clears the whole SpUtil store
        // through the activity context.
        SpUtil.clear(this.activity);
    }

    @JavascriptInterface
    public void xiaomiPay(String orderId) {
        // Goes to the one-argument pay overload, unlike the six-argument pay method at the end of
        // this class.
        this.activity.pay(orderId);
    }

    @JavascriptInterface
    public void dangPay(String price) {
        this.activity.dangPay(price);
    }

    @JavascriptInterface
    public void huaweiPay(String json) {
        Log.e("======", "huawei");
        this.activity.huaweiPay(json);
    }
    @JavascriptInterface
    public void huanPay(String json) {
        this.activity.huanPay(json);
    }
    @JavascriptInterface
    public boolean isSupportFeature(){
        return this.activity.isSupportFeature();
    }

    @JavascriptInterface
    public void goBack() {
        this.activity.finish();
    }

    @JavascriptInterface
    public void publicBroadcast(String json) {
        EventBus.getDefault().post(new BroadcastEvent(json));
    }

    @JavascriptInterface
    public String getAppChannel() {
        LogUtil.d("getPlatform:" + MyApplication.getInstance().getPlatform());
        // Maps known platform ids to channel names, e.g. "DB_sony_pay" returns "dangbei-sony"; any
        // other value is returned unchanged.
        if (MyApplication.getInstance().getPlatform().equals("DB_znds_pay")) {
            return "dangbei-znds";
        }
        if (MyApplication.getInstance().getPlatform().equals("DB_sony_pay")) {
            return "dangbei-sony";
        }
        if (MyApplication.getInstance().getPlatform().equals("DB_pptv")) {
            return "dangbei-pptv";
        }
        if (MyApplication.getInstance().getPlatform().equals("DB_baofeng_pay")) {
            return "dangbei-baofeng";
        }
        return MyApplication.getInstance().getPlatform();
    }

    @JavascriptInterface
    public void pay(long orderId, String orderDescription, String payInfo, long fee, String orderNotify, String platform) {
        Log.e("======", "----");
        // Forwards all six values unchanged; the platform argument comes from the page, not from
        // MyApplication.
        this.activity.pay(orderId, orderDescription, payInfo, fee, orderNotify, platform);
    }
}
