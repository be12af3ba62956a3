/*
 * Shows a progress dialog while JalrorixSDKManager loads its resources, then either enters a class
 * described by the JSON in "data" or opens a fixed web page, and finishes in every case. A failed
 * load shows the message and returns RESULT_CANCELED.
 */
package com.jalrorix.commonlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.tools.JalrorixSDKManager;
import com.jalrorix.tools.WebViewUtil;

public class LoadResActivity extends AbsFoundationActivity {

    /**
     * 1 means "data" holds JSON for WebViewUtil.enterClass; any other value opens the fixed page.
     */
    int mode;
    String data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        data = intent.getStringExtra("data");
        loadRes();
    }

    private void loadRes() {
        showProgress("正在准备离线资源包，请稍候...");
        JalrorixSDKManager.getInstance().loadResource(new JalrorixSDKManager.ResourceCallback() {
            @Override
            public void onLoadSuccess() {
                hideProgress();
                // RESULT_OK is set as soon as loading succeeds, even if parsing the JSON then
                // fails.
                setResult(RESULT_OK);
                if (mode == 1) {
                    try {
                        // Data that is not a JSON object, or is missing, throws, and the catch
                        // shows a toast instead of entering the class.
                        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
                        String params = null;
                        // "video_url" is optional; without it, enterClass receives null params.
                        if (jsonObject.has("video_url")) {
                            params = jsonObject.get("video_url").getAsString();
                        }
                        WebViewUtil.enterClass(LoadResActivity.this, jsonObject, params);
                    } catch (Exception e) {
                        toast("数据异常，进入网校失败");
                        e.printStackTrace();
                    }
                } else {
                    JalrorixSDKManager.getInstance().openWeb("http://test.school.example/namischool/v1/index.html");
                }
                // Runs after either branch, including the one where the JSON failed.
                finish();
            }

            @Override
            public void onLoadFail(String message) {
                hideProgress();
                toast("加载失败：" + message);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
