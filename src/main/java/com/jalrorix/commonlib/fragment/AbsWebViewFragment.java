/*
 * Hosts one web page and routes messages both ways. The page's bridge calls are moved to the main
 * thread, parsed into a Cmd and dispatched: close and refresh become EventBus events, and the rest
 * go to the host activity's listener. Replies such as system_info go back through doSendMessage,
 * which evaluates a script in the page. The WebView exists only from onCreateView to
 * onDestroyView, and each method that touches it checks for null, so calls outside that span do
 * nothing.
 */
package com.jalrorix.commonlib.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.event.CloseViewEvent;
import com.jalrorix.commonlib.event.RefreshEvent;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.view.CustomWebView;
import com.jalrorix.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Shows one page in a CustomWebView and links it to the host's CommonListener.
 * <p>
 * Page to app: window.JalrorixBridge.postMessage(JSON.stringify({"command": name, ...})). The whole
 * object is the command's data. Commands: open_view, enter_class, verify_exercise, exercise_review,
 * video_play, open_url (url), query_token, device_net_info, device_setting, app_login, migu_pay,
 * migu_auth, hw_pay, xm_pay, system_info, back, close (view_name: another view to close; without it
 * this view closes), refresh (view_name: view to refresh, default the parent view; url: page to load
 * instead of reloading).
 * <p>
 * App to page: window.onNativeMessage(message) with each doSendMessage map as an object, e.g.
 * {"command": "system_info", "info": "..."} in answer to system_info.
 */
public class AbsWebViewFragment extends AbsFragment {

    /**
     * The name the page sees as window.JalrorixBridge; the same name removes the interface on
     * teardown.
     */
    public static final String BRIDGE_NAME = "JalrorixBridge";
    private static final Gson GSON = new Gson();

    /**
     * Bound to the main looper, so work posted from other threads runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CustomWebView webView;
    private int mode;
    private boolean ott;
    /**
     * Loaded when the view is created; refreshView replaces it, so a view recreated later opens
     * the last url loaded.
     */
    private String originUrl;
    /**
     * The default target of a refresh command that names no view.
     */
    private String parentViewName = "";
    private String referer;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOtt(boolean ott) {
        this.ott = ott;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setParentViewName(String parentViewName) {
        this.parentViewName = parentViewName;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new CustomWebView(inflater.getContext());
        // The interface is added before the first load, since a page only sees it after a load or
        // reload.
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        load(originUrl);
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field turns later messages, refreshes and back presses into no-ops.
        if (webView != null) {
            webView.removeJavascriptInterface(BRIDGE_NAME);
            webView.destroy();
            webView = null;
        }
    }

    private void load(String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // With a non-empty referer, the page is requested with it as the Referer header.
        if (TextUtils.isEmpty(referer)) {
            webView.loadUrl(url);
        } else {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Referer", referer);
            webView.loadUrl(url, headers);
        }
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread; other threads post, and the work runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @Override
    public void doSendMessage(HashMap<String, Object> message) {
        // The map becomes a JSON object literal: {"command":"system_info"} gives
        // window.onNativeMessage&&window.onNativeMessage({"command":"system_info"}), and the &&
        // skips the call when the page defines no handler.
        final String script = "window.onNativeMessage&&window.onNativeMessage(" + GSON.toJson(message) + ")";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable, because the view can be destroyed before a
                // posted run happens.
                if (webView != null) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    @Override
    public void onBackControl() {
        // Page history goes first; the back press reaches the host only when the page cannot go
        // back.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        CommonListener listener = getCommonListener();
        if (listener != null) {
            listener.onBackControl();
        }
    }

    @Override
    public void refreshView(String destViewName, String url) {
        // Events for other names are ignored; a null destViewName never matches, since viewName
        // starts as an empty string and setViewName stores null as one.
        if (webView == null || !viewName.equals(destViewName)) {
            return;
        }
        // No url reloads the current page; a url replaces originUrl and is loaded fresh, with the
        // referer if one is set.
        if (TextUtils.isEmpty(url)) {
            webView.reload();
        } else {
            originUrl = url;
            load(url);
        }
    }

    private void onMessage(String json) {
        CommonListener listener = getCommonListener();
        // Errors from parsing or dispatch, such as an unknown command or a missing url, go to the
        // host's onMsgError, or to the log when there is no host.
        try {
            dispatch(Cmd.parse(json), listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onMsgError(e);
            } else {
                Logger.e(e, "page message");
            }
        }
    }

    private static String optString(JsonObject data, String key) {
        JsonElement element = data.get(key);
        // Missing keys and JSON null read as null; numbers come back as their text.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private void dispatch(Cmd cmd, CommonListener listener) {
        JsonObject data = cmd.data;
        // close and refresh work without a host listener, since they only post events.
        if ("close".equals(cmd.command)) {
            String name = optString(data, "view_name");
            // {"command":"close"} closes this view through closeViewListener; without that
            // listener, a CloseViewEvent for this view's own name is posted instead.
            if (name == null && closeViewListener != null) {
                closeViewListener.closeSelf();
            } else {
                EventBus.getDefault().post(new CloseViewEvent(name == null ? viewName : name));
            }
            return;
        }
        if ("refresh".equals(cmd.command)) {
            String dest = optString(data, "view_name");
            // {"command":"refresh","url":"u"} posts RefreshEvent(parentViewName, "u"); without a
            // url, the target reloads.
            EventBus.getDefault().post(new RefreshEvent(dest == null ? parentViewName : dest, optString(data, "url")));
            return;
        }
        // Every other command needs the host, so without one it is logged and dropped.
        if (listener == null) {
            Logger.w("no listener for " + cmd.command);
            return;
        }
        switch (cmd.command) {
            case "open_view":
                listener.onOpenView(data, viewName, null);
                break;
            case "enter_class":
                listener.onEnterClass(data);
                break;
            case "verify_exercise":
                listener.onVerifyExercise(data);
                break;
            case "exercise_review":
                listener.onExerciseReview(data);
                break;
            case "video_play":
                listener.onVideoPlay(this, data);
                break;
            case "open_url":
                // A missing url throws here and is reported through onMsgError.
                listener.onOpenUrl(data.get("url").getAsString());
                break;
            case "query_token":
                listener.queryToken(this);
                break;
            case "device_net_info":
                listener.getDeviceNetInfo(this);
                break;
            case "device_setting":
                listener.openDeviceSetting();
                break;
            case "app_login":
                listener.appLogin();
                break;
            case "migu_pay":
                listener.miguPayReq(this, data);
                break;
            case "migu_auth":
                listener.miguAuth(this, data);
                break;
            case "hw_pay":
                listener.hwPayReq(this, data);
                break;
            case "xm_pay":
                listener.xmPayReq(this, data);
                break;
            case "system_info":
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("command", "system_info");
                reply.put("info", listener.getSystemInfo());
                // The answer goes back to the page as a new message, not as a return value.
                doSendMessage(reply);
                break;
            case "back":
                listener.onBackControl();
                break;
            default:
                // Caught in onMessage, so the host's onMsgError gets it.
                throw new IllegalArgumentException("unknown command: " + cmd.command);
        }
    }

    /**
     * Called by the page on the WebView's bridge thread; the command is handled on the main thread.
     */
    public class Bridge {
        @JavascriptInterface
        public void postMessage(final String json) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onMessage(json);
                }
            });
        }
    }
}
