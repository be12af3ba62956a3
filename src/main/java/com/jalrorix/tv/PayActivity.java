/*
 * Shows a payment web page in a WebView and runs the payments its scripts ask for through several
 * payment SDKs. onCreate reads the page URL from the launching intent, sets up ThirdPayProxy, then
 * calls initView to configure the WebView, attach a Payinterface bridge and build the xToken
 * header before loading the page with it. Each payment method parses a JSON string into a model,
 * then either calls ThirdPayProxy or HMSAgent.Pay directly, or starts DangBeiPayActivity or
 * HuanPayActivity for a result. Those two save return_url first, so onActivityResult can open it
 * in WebActivity after a successful payment. The Back key runs a script stored in preferences when
 * one is set.
 */
package com.jalrorix.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.Toast;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.dangbei.edeviceid.LogUtil;
import com.google.gson.Gson;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.jalrorix.tv.model.DangbeiMode;
import com.jalrorix.tv.model.HuanwangMode;
import com.jalrorix.tv.model.HuaweiMode;
import com.jalrorix.tv.model.XiaomiMode;
import com.jalrorix.tv.util.SpUtil;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends Activity {


    private WebView wb_login;
    /**
     * Set once in onCreate from ThirdPayProxy.isSupportFeature(); only the long-argument pay
     * overload checks it.
     */
    private boolean supportFeature;
    /**
     * Built in initView and sent with the first load and with every navigation the WebViewClient
     * reroutes, so the page always receives the stored xToken.
     */
    private Map<String, String> extraHeaders;
    private int price;
    private String productName;
    private String orderDesc;
    private String custOrderId;
    /**
     * Written only by huaweiPay, which stores the merchant name here; pay(String) and dangPay pass
     * it on as extra data, so it is null until huaweiPay has run.
     */
    private String extraData;
    private String loadUrl;
    private String amount;
    private String productDesc;
    private String backUrl;

    /**
     * Set by dangPay and huanPay before they start their payment screens, and read in
     * onActivityResult to decide where to go after success.
     */
    private String return_url;//支付返回的url

    private static final String appId = "YOUR_HUAWEI_APP_ID";                 // APPID
    private static final String cpId = "YOUR_HUAWEI_MERCHANT_ID";                     // 商户ID
    private static final String pay_priv_key = "YOUR_RSA_PRIVATE_KEY"; // RSA私钥

    /**
     * Public key passed to PaySignUtil.checkSign to verify the result returned from HMSAgent.Pay.
     */
    private static final String pay_pub_key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvkiEMr2rgwYGG60E3Fs8FIv9sY5IgJ9T4Mgmeuk/gY0BrrCbkP9iuuem3akuXjNY4PFNRS4Eup5lIT9v3Czk3Mrdg24Qt9+hhuAFsi9/LjvltyuSVvwUZn8GOKaEBQvEwT8FR95SUCVQQWLSW8VJ3M5b9rxkcrzyhIgJ6ytjDHxPNduc97VrwLlZfWT9MdEbZWcgUsMcorNX+775z7kRtJKb68+UWxQPwnKO2pPdRx2ZdLB8A/loXCcHQj6qzcvDkzD8k4FXRBZ84KSAOc78y2dDQV8nQ3NjK+YvtYvAlut144+V7BV25VVApSw/NDNaFWma/7YfXMMZYSteRNIS6QIDAQAB"; // RSA公钥

    private ThirdPayProxy thirdPayProxy;


    /**
     * Starts PayActivity with the page address under the "loadUrl" extra, the key onCreate reads.
     */
    public static void goPayWeb(Context context, String loadUrl) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("loadUrl", loadUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pay);
        Intent intent = getIntent();
        // Returning here skips initView, so wb_login stays unset.
        if (intent == null) return;
        loadUrl = intent.getStringExtra("loadUrl");

        // The proxy must exist before initView, because the page's first load can call back into
        // the pay methods that use it.
        thirdPayProxy = ThirdPayProxy.instance(this);
        thirdPayProxy.setUsePreview(false);
        supportFeature = thirdPayProxy.isSupportFeature();

        // initView must run before the load below, since it assigns wb_login and fills
        // extraHeaders.
        initView();
        wb_login.loadUrl(loadUrl, extraHeaders);
        MyApplication.getInstance().addActivity(this);
    }

    public boolean isSupportFeature() {
        return supportFeature;
    }

    /**
     * Parses a JSON order into XiaomiMode and pays through ThirdPayProxy with app id 0. Unlike the
     * long-argument overload, it neither checks supportFeature nor leaves the screen open on
     * success.
     */
    public void pay(String str) {
        XiaomiMode xiaomiMode = new Gson().fromJson(str, XiaomiMode.class);
        custOrderId = xiaomiMode.getCustOrderId();
        productName = xiaomiMode.getProductName();
        price = xiaomiMode.getPrice();
        orderDesc = xiaomiMode.getOrderDesc();
        // extraData is whatever huaweiPay last stored, or null.
        thirdPayProxy.createOrderAndPay(0L, custOrderId, productName, price,
                orderDesc, extraData, new PayCallback() {

                    @Override
                    public void onSuccess(PayOrder arg0) {
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                        // Every error code except 40004 shows a toast; for example, code 500 with
                        // message "x" shows "支付失败：(错误码：500,错误信息：x)", while 40004 shows nothing.
                        if (arg0 != 40004) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("支付失败：(错误码：").append(arg0).append(",错误信息：")
                                    .append(arg1).append(")");
                            Toast.makeText(PayActivity.this, buffer.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Starts PayActivity with the given string under the "json" extra instead of "loadUrl".
     */
    public static void goLoginWeb(Context context, String loadUrl) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("json", loadUrl);
        context.startActivity(intent);

    }


    @SuppressLint("JavascriptInterface")
    private void initView() {

        wb_login = findViewById(R.id.wb_pay);
        WebSettings webSettings = wb_login.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        wb_login.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//控制webview是否使用缓存
        // Starts the page at 57 percent scale; together with wide viewport and overview mode this
        // sets the page's initial fit.
        wb_login.setInitialScale(57);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);// 设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);// 设置出现缩放工具
        wb_login.setBackgroundColor(0);
        // Page scripts reach this activity through a Payinterface object named Namiboxnet.
        wb_login.addJavascriptInterface(new Payinterface(this), "Namiboxnet");
        extraHeaders = new HashMap<>();
        // SpUtil.get falls back to an empty string, so the header is always present, even if it is
        // blank.
        extraHeaders.put("xToken", SpUtil.get(this, "xToken", "").toString());

        wb_login.setWebChromeClient(new WebChromeClient() {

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
        wb_login.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On API 21 and up it reloads with the headers like the String overload, but
                // leaves the cache mode unchanged. Below 21 it returns false, so the WebView loads
                // the URL itself.
                if (Build.VERSION.SDK_INT >= 21) {
                    view.loadUrl(request.getUrl().toString(), extraHeaders);
                    return true;
                }
                return false;
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Cancelling stops the load of any page whose certificate fails to validate.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Mixed-content mode and third-party cookies need API 21, so older devices keep their
        // defaults.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(wb_login, true);
        }
    }

    public void goFinish() {
        finish();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back consults "vipPageBack": if it is empty or "-1" the screen closes; otherwise it runs as
     * script, so "goBack()" becomes "javascript:goBack();". Other keys return false without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String pageBack = SpUtil.get(PayActivity.this, "vipPageBack", "").toString();
            LogUtil.i("pageBack11111   " + pageBack);
            if (TextUtils.isEmpty(pageBack) || "-1".equals(pageBack)) {
                finish();
                return true;
            }

            wb_login.loadUrl("javascript:" + pageBack + ";");
            return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int statCode;

        // Request code 0 comes from huanPay. A missing "state" extra reads as 0 and is treated as
        // failure, while any other value counts as success.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                statCode = data.getIntExtra("state", 0);
                if (statCode == 0) {
                    Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                } else {
                    // If return_url is empty on success, nothing happens and the payment page
                    // stays open.
                    if (!TextUtils.isEmpty(return_url)) {
                        Intent intent = new Intent(PayActivity.this, WebActivity.class);
                        intent.putExtra("LOADURL", return_url);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }
        // Request code 111 comes from dangPay. Its "back" extra is 1 on success and 0 on failure,
        // and failure takes no action.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                int back = bundle.getInt("back");//0:失败   1：成功
                String Out_trade_no = bundle.getString("Out_trade_no");//订单号
                switch (back) {
                    case 0:// 支付失败

                        break;
                    case 1:// 支付成功
                        if (!TextUtils.isEmpty(return_url)) {
                            Intent intent = new Intent(PayActivity.this, WebActivity.class);
                            intent.putExtra("LOADURL", return_url);
                            intent.putExtra("type", 2);
                            startActivity(intent);
                            finish();
                        }
                        break;

                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the application's list, matching the addActivity call in
        // onCreate.
        MyApplication.getInstance().removeActivity(this);
        // Detaching both clients and turning off JavaScript keeps callbacks and page scripts from
        // reaching this destroyed activity.
        wb_login.setWebChromeClient(null);
        wb_login.setWebViewClient(null);
        wb_login.getSettings().setJavaScriptEnabled(false);
        wb_login.clearCache(true);
        wb_login.clearFormData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics session covers only the time this
        // screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Maps DangbeiMode fields onto the intent extras DangBeiPayActivity reads, with the channel
     * taken from MyApplication. It saves return_url before launching, because onActivityResult for
     * code 111 needs it.
     */
    public void dangPay(String str) {
        DangbeiMode dangbeiMode = new Gson().fromJson(str, DangbeiMode.class);
        return_url = dangbeiMode.getReturn_url();
        Intent intent1 = new Intent();
        intent1.setClass(PayActivity.this, DangBeiPayActivity.class);
        intent1.putExtra("PID", dangbeiMode.getAppId());
        intent1.putExtra("Pname", dangbeiMode.getProductName());
        intent1.putExtra("Pprice", dangbeiMode.getPrice());
        intent1.putExtra("Pdesc", dangbeiMode.getOrderDesc());
        intent1.putExtra("Pchannel", MyApplication.getInstance().getPlatform());
        intent1.putExtra("order", dangbeiMode.getCustOrderId());
        intent1.putExtra("extra", extraData);
        intent1.putExtra("isContract", dangbeiMode.getIsContract());
        startActivityForResult(intent1, 111);
    }

    /**
     * Parses HuaweiMode, copies its values into the fields createPayReq reads, then pays through
     * HMSAgent.Pay. The assignments must come first, because createPayReq takes nothing but the
     * price as an argument.
     */
    public void huaweiPay(String str) {

        HuaweiMode huaweiMode = new Gson().fromJson(str, HuaweiMode.class);
        amount = huaweiMode.getAmount();
        productName = huaweiMode.getProductName();
        productDesc = huaweiMode.getProductDesc();
        custOrderId = huaweiMode.getCustOrderId();
        extraData = huaweiMode.getMerchantName();
        backUrl = huaweiMode.getNotifyUrl();

        // amount must be a numeric string, or Float.parseFloat throws before any request is built.
        Float price = Float.parseFloat(amount);
        final PayReq payReq = createPayReq(price);

        HMSAgent.Pay.pay(payReq, new PayHandler() {
            @Override
            public void onResult(int i, PayResultInfo payResultInfo) {
                boolean b = false;
                // Only result code 0 with a non-null result gets its signature checked. Any other
                // outcome leaves b false, so nothing happens.
                if (i == 0 && payResultInfo != null) {
                    b = PaySignUtil.checkSign(payResultInfo, pay_pub_key);
                }
                if (b && !TextUtils.isEmpty(huaweiMode.getReturn_url())) {
                    Intent intent = new Intent(PayActivity.this, WebActivity.class);
                    intent.putExtra("LOADURL", huaweiMode.getReturn_url());
                    intent.putExtra("type", 2);
                    startActivity(intent);
                    finish();
                }

            }
        });
        // This runs right after the pay call is issued, not after it succeeds, so every attempted
        // request id is recorded.
        addRequestIdToCache(payReq.getRequestId());
    }

    /**
     * 填写PayReq的所有字段并加签返回
     *
     * @param price 商品价格
     */
    private PayReq createPayReq(float price) {
        PayReq payReq = new PayReq();
        // Rounds to two decimals; for example, an amount of "9.9" becomes 9.9f and then "9.90".
        String formatPrice = String.format("%.2f", price);

        payReq.productName = productName;
        payReq.productDesc = productDesc;
        payReq.merchantId = cpId;
        payReq.applicationID = appId;
        payReq.amount = formatPrice;
        // The request id is the customer order id, which is also the key addRequestIdToCache
        // stores.
        payReq.requestId = custOrderId;
        payReq.country = "CN";
        payReq.sdkChannel = 1;
        payReq.url = backUrl;
        payReq.urlVer = "2";
        payReq.currency = "CNY";
        payReq.merchantName = extraData;
        payReq.serviceCatalog = "X12";
        payReq.extReserved = "Here to fill in the Merchant reservation information";


        // The signature covers the fields set above, so any field changed after this point would
        // not match the sign.
        String sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(payReq), pay_priv_key);

        payReq.sign = sign;

        return payReq;
    }

    /**
     * 保存RequestId,用于验证支付成功之后的校验
     *
     * @param requestId RequestId
     */
    private void addRequestIdToCache(String requestId) {
        SharedPreferences sharedPreferences = getSharedPreferences("pay_request_ids", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the id as false in the "pay_request_ids" preferences. commit writes it
        // synchronously before returning.
        editor.putBoolean(requestId, false);
        editor.commit();
    }

    /**
     * Passes HuanwangMode fields to HuanPayActivity, with the price turned into a string and the
     * orderType sent as "validateType". It saves return_url first for the request code 0 branch of
     * onActivityResult.
     */
    public void huanPay(String str) {
        HuanwangMode modes = new Gson().fromJson(str, HuanwangMode.class);
        return_url = modes.getReturn_url();
        Intent intent = new Intent(PayActivity.this, HuanPayActivity.class);
        intent.putExtra("productName", modes.getProductName());
        intent.putExtra("productCount", modes.getProductCount());
        intent.putExtra("productPrice", modes.getProductPrice() + "");
        intent.putExtra("appSerialNo", modes.getAppSerialNo());
        intent.putExtra("appPayKey", modes.getAppPayKey());
        intent.putExtra("noticeUrl", modes.getNoticeUrl());
        intent.putExtra("validateType", modes.getOrderType());
        intent.putExtra("userId", modes.getUserId());
        intent.putExtra("huan", 1);

        startActivityForResult(intent, 0);
    }

    /**
     * Pays with the caller's own arguments, refusing with a toast when supportFeature is false. On
     * success it shows a toast but does not finish.
     */
    public void pay(long appId, String orderId, String productNam, long productPrice, String productDesc, String extInfo) {
        Log.e("=====", MyApplication.getInstance().getNewPlatform() + "--");
        if (!supportFeature) {
            Toast.makeText(this, "设备系统版本不支持,请升级!", Toast.LENGTH_LONG).show();
            return;
        }

        thirdPayProxy.createOrderAndPay(appId, orderId, productNam, productPrice,
                productDesc, extInfo, new PayCallback() {


                    @Override
                    public void onSuccess(PayOrder arg0) {
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
