/*
 * Builds a payment request from intent extras and hands it to a HuanPayView that shows the payment
 * page. Which validation fields get filled depends on the integer extra "huan": 1 takes them from
 * extras plus the device model, 2 reads them through BigpadUtil, and any other value leaves them
 * unset. While the view is visible, the back key is passed to the page's onKeyBack JavaScript.
 */
package com.jalrorix.tv;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import tv.huan.huanpay4.HuanPayView;
import tv.huan.huanpay4.been.PayInfo;
import tv.huan.huanpay4.util.BigpadUtil;

public class HuanPayActivity extends Activity {
    HuanPayView webView;
    private String return_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huan_pay);
        webView = (HuanPayView) findViewById(R.id.webview);

        PayInfo info = new PayInfo();

        info.appSerialNo = getIntent().getStringExtra("appSerialNo");
        info.appPayKey = getIntent().getStringExtra("appPayKey");
        info.productName = getIntent().getStringExtra("productName");
        info.productCount = getIntent().getStringExtra("productCount");
        info.productPrice = getIntent().getStringExtra("productPrice");
        info.noticeUrl = getIntent().getStringExtra("noticeUrl");
        info.signType = "sort_md5";
        // Defaults to 0 when the extra is absent, which matches neither branch below.
        int type = getIntent().getIntExtra("huan", 0);
        
        if (type == 1) {
            info.validateType = getIntent().getStringExtra("validateType");
            info.termUnitParam = "" +  Build.MODEL;

            Log.e("=====", "userid    "+ getIntent().getStringExtra("userId"));

            info.accountID = getIntent().getStringExtra("userId");

            info.validateParam = "";
        } else if (type == 2) {
            BigpadUtil bigpadUtil = new BigpadUtil();
            info.validateType = "BIGPAD";

            info.termUnitParam = bigpadUtil.getBigpadInfo(this, bigpadUtil.URI_DM);
            info.accountID = bigpadUtil.getBigpadInfo(this, bigpadUtil.URI_UNAME);
            // Joins the URI_UNAME, URI_UTK, URI_APPID and URI_APPKEY values with '|' in that
            // order; URI_UNAME is read a second time here after being used for accountID.
            info.validateParam = bigpadUtil.getBigpadInfo(this, bigpadUtil.URI_UNAME) +
                    "|" + bigpadUtil.getBigpadInfo(this, bigpadUtil.URI_UTK) + "|" +
                    bigpadUtil.getBigpadInfo(this, bigpadUtil.URI_APPID) +
                    "|" + bigpadUtil.getBigpadInfo(this, bigpadUtil.URI_APPKEY);
        }

        // Loading runs only after every PayInfo field for the chosen branch has been set, with
        // this activity passed as the context.
        webView.load(this, info);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back is consumed only while the view is visible, letting the page handle it;
            // otherwise the default Activity handling below runs.
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.getVisibility() == View.VISIBLE) {
                webView.loadUrl("javascript:onKeyBack()");
                return true;
            }
        } catch (Exception e) {
            // On any exception the method returns false without calling the superclass, so the key
            // is reported as not handled here.
            e.printStackTrace();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
