/*
 * Opens SDK screens by building ARouter navigations. openView and openTabsView both target the
 * web-view path, the first with single-value extras and the second with arrays. enterClass reads
 * course fields from a JSON object and launches the class path. The shorter openView overloads
 * fill the remaining arguments with null or zero and end in the full form.
 */
package com.jalrorix.tools;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;

/**
 * 打开 SDK 的页面：网页（BaseWebViewActivity）和课堂（WangXiaoActivity），都经 ARouter 路由
 */
public class WebViewUtil {

    public static final String PATH_WEB_VIEW = "/jalrorixWangXiao/openBaseWebView";
    public static final String PATH_CLASS = "/jalrorixWangXiao/openClass";

    public static void openView(String url) {
        // Same as the full form with template null and ratio 0.
        openView(url, null, 0);
    }

    public static void openView(String url, String template, float ratio) {
        openView(url, template, ratio, null, null, null, 0, 0, false);
    }

    /**
     * 页面都是全屏网页，template、ratio、keeplight、lighteness、needCapture 不影响打开方式
     */
    public static void openView(String url, String template, float ratio, String viewName, String parentViewName,
                                String templateRatio, int keeplight, int lighteness, boolean needCapture) {
        // The receiving page reads these extras by key, so the key strings must match the ones it
        // expects.
        ARouter.getInstance().build(PATH_WEB_VIEW)
                .withString("url", url)
                .withString("view_name", viewName)
                .withString("parent_view_name", parentViewName)
                .navigation();
    }

    public static void openTabsView(String parentViewName, String templateRatio, String[] urls, String[] viewNames,
                                    String[] titles, int selectIndex, boolean needCapture) {
        // Same route as openView, but the page receives arrays of urls and view names plus an
        // index instead of a single url.
        ARouter.getInstance().build(PATH_WEB_VIEW)
                .withStringArray("urls", urls)
                .withStringArray("view_names", viewNames)
                .withInt("select_index", selectIndex)
                .withString("parent_view_name", parentViewName)
                .navigation();
    }

    /**
     * 进入课堂，args 为课程 json：start_at、ws_url、im_group_id、http_urls 必填，race_url、scan_url 可选
     */
    public static void enterClass(Context context, JsonObject args, String videoUrl) {
        // If a required key is missing, args.get returns null and getAsString throws a
        // NullPointerException before any navigation happens.
        String startAt = args.get("start_at").getAsString();
        String wsUrl = args.get("ws_url").getAsString();
        // Optional keys are checked with has first and are passed as null when absent.
        String raceUrl = args.has("race_url") ? args.get("race_url").getAsString() : null;
        String groupId = args.get("im_group_id").getAsString();
        String scanUrl = args.has("scan_url") ? args.get("scan_url").getAsString() : null;
        // http_urls must be a JSON object; it is passed on as its serialized JSON text, not as an
        // object.
        JsonObject urlsArg = args.get("http_urls").getAsJsonObject();
        // The boolean extras are constants, the same on every call; only the string extras come
        // from args and videoUrl.
        ARouter.getInstance().build(PATH_CLASS)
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
                .navigation(context);
    }
}
