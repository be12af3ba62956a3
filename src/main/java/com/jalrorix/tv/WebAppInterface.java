/*
 * Gives the page shown in WebActivity its native calls: logging with a toast, SpUtil key-value
 * storage, version and platform queries, fixed channel values, opening a URL in another
 * WebActivity, closing, broadcasting, saving a session value and opening payment. Calls that need
 * an Activity go through the stored WebActivity. publicBroadcast reaches every EventBus subscriber
 * to BroadcastEvent, which hands the JSON back to its page. Its storage and platform methods
 * overlap Payinterface, but getPublicPlatform here returns mapped channel names.
 */
package com.jalrorix.tv;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dangbei.edeviceid.LogUtil;
import com.jalrorix.tv.util.SpUtil;

import org.greenrobot.eventbus.EventBus;

public class WebAppInterface {

    /**
     * Set by the constructor and used as Context and call target; must be non-null.
     */
    public WebActivity activity;

    public WebAppInterface(WebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void webLog(String info) {
        LogUtil.e("WebActivity   log   " + info);
        Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void enterClass(String text, String sessionID, int mode) {
        activity.enterClass(text, sessionID, mode);
    }

    @JavascriptInterface
    public String getContent(String key) {
        String value = SpUtil.get(activity, key, "").toString();
        // An absent or empty value becomes "-1" before logging and returning.
        if (TextUtils.isEmpty(value)) {
            value = "-1";
        }
        LogUtil.e("getValue：" + key + "   " + value);
        return value;
    }

    @JavascriptInterface
    public void saveContent(String key,String value) {
        LogUtil.e("saveContent：" + key + "   " + value);
        SpUtil.put(activity , key , value);
    }

    @JavascriptInterface
    public void deleteContent() {
        LogUtil.e("deleteContent");
        // Clears the whole SpUtil store; the page cannot remove one key.
        SpUtil.clear(activity);
    }

    @JavascriptInterface
    public String getVersionName() {
        return MyApplication.getInstance().getVersionName();
    }

    @JavascriptInterface
    public int getAcquisition() {
        // Fixed values, independent of MyApplication's platform settings.
        return 201;
    }

    @JavascriptInterface
    public int getChannel() {
        return 208;
    }

    @JavascriptInterface
    public String getChannelName() {
        return "migu";
    }

    @JavascriptInterface
    public String getPublicPlatform() {
        LogUtil.d("getPlatform:" + MyApplication.getInstance().getPlatform());
        // Same mapping as getAppChannel below, so both must change together.
        // Payinterface.getPublicPlatform returns the raw id instead.
        if (MyApplication.getInstance().getPlatform().equals("DB_znds_pay")) {
            return "dangbei-znds";
        }else if (MyApplication.getInstance().getPlatform().equals("DB_sony_pay")){
            return "dangbei-sony";
        }else if (MyApplication.getInstance().getPlatform().equals("DB_pptv")){
            return "dangbei-pptv";
        }
        else if (MyApplication.getInstance().getPlatform().equals("DB_baofeng_pay")){
            return "dangbei-baofeng";
        }else{
            return MyApplication.getInstance().getPlatform();
        }
    }
    @JavascriptInterface
    public String getAppChannel() {
        LogUtil.d("getPlatform:" + MyApplication.getInstance().getPlatform());
        if (MyApplication.getInstance().getPlatform().equals("DB_znds_pay")) {
            return "dangbei-znds";
        }else if (MyApplication.getInstance().getPlatform().equals("DB_sony_pay")){
            return "dangbei-sony";
        }else if (MyApplication.getInstance().getPlatform().equals("DB_pptv")){
            return "dangbei-pptv";
        }
        else if (MyApplication.getInstance().getPlatform().equals("DB_baofeng_pay")){
            return "dangbei-baofeng";
        }else{
            return MyApplication.getInstance().getPlatform();
        }
    }

    @JavascriptInterface
    public int getPublicPlatformNew() {
        LogUtil.d("getNewPlatform:" + MyApplication.getInstance().getNewPlatform());
        return MyApplication.getInstance().getNewPlatform();
    }

    @JavascriptInterface
    public void openWebUrl(String loadUrl) {
        // Type 3 is neither 0 nor TYPE_LAUNCH, so the new activity shows the spinner and asks for
        // no permissions.
        WebActivity.goH5Activity(activity, loadUrl, 3);
    }

    @JavascriptInterface
    public void finish() {
        // Closes the activity directly, bypassing the page's jsBackAction.
        activity.goBack();
    }

    @JavascriptInterface
    public void publicBroadcast(String json) {
        EventBus.getDefault().post(new BroadcastEvent(json));
    }

    @JavascriptInterface
    public void setSession(String text) {
    // Stored under "cook"; enterClass builds its cookie from its own sessionID argument, not from
    // this value.
    SpUtil.put(activity,"cook", text);
    }

    @JavascriptInterface
    public void goPay(String view) {
        // Opens payment with the activity as Context and the page's string passed through
        // unchanged.
        PayActivity.goPayWeb(activity, view);
    }
}
