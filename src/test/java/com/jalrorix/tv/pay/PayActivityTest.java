/*
 * Drives the pay screen under Robolectric the way the app reaches it: openPay loads the home page
 * in WebActivity, uses that page's JavaScript bridge to save a token and open the pay URL, then
 * brings up the PayActivity it started. Each test calls the pay page's own bridge for one payment
 * path and checks toasts, started intents and whether the screen finishes. answer plays an
 * activity started for a result through to its end and feeds its result back. The SDK flags the
 * tests switch on are static and shared by every test, so unpaid turns them off after each test;
 * web is static too and is replaced on every openPay.
 */
package com.jalrorix.tv.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.jalrorix.tv.AppHost;
import com.jalrorix.tv.PayActivity;
import com.jalrorix.tv.Payinterface;
import com.jalrorix.tv.R;
import com.jalrorix.tv.WebActivity;
import com.jalrorix.tv.WebAppInterface;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * Base URL of the local server, read once per class; the expected page and return URLs are
     * built on it.
     */
    private static String server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @After
    public void unpaid() {
        // Resets every paid switch, so an order a previous test marked as paid cannot turn an
        // unpaid check in the next test into a success.
        ThirdPayProxy.answerPaidForTests = false;
        DangBeiPayActivity.answerPaidForTests = false;
        HMSAgent.Pay.paidResultForTests = null;
    }

    /**
     * Home WebActivity from the latest openPay, kept so a test can reach the home page's bridge
     * and WebView after the pay screen is open; a second openPay in one test replaces it.
     */
    static WebActivity web;

    /** The home page opens the pay page through its bridge, as the app does. */
    static PayActivity openPay(String token) throws Exception {
        String server = AppHost.server();
        // The extras match what assertOpensReturnUrl expects on the return page: LOADURL for the
        // page and type 2.
        web = AppHost.launch(WebActivity.class, new Intent().putExtra("LOADURL", server + "/namischool/v2/index.html").putExtra("type", 2));
        // Both pages register their bridge under the JavaScript name "Namiboxnet", and the shadow
        // WebView returns the registered object, so Java can call it directly.
        WebAppInterface home = (WebAppInterface) shadowOf((WebView) web.findViewById(R.id.wb_user)).getJavascriptInterface("Namiboxnet");
        // The token saved here comes back as the pay page's xToken request header, as the first
        // test checks with "tk-7".
        home.saveContent("xToken", token);
        home.goPay(server + "/pay/vip");
        // Runs queued main-looper tasks so the start requested by goPay is recorded before
        // nextStarted reads it.
        AppHost.idle();
        return (PayActivity) AppHost.follow(AppHost.nextStarted());
    }

    static WebView page(PayActivity pay) {
        return pay.findViewById(R.id.wb_pay);
    }

    static Payinterface bridge(PayActivity pay) {
        return (Payinterface) shadowOf(page(pay)).getJavascriptInterface("Namiboxnet");
    }

    /** Runs the activity the pay screen started for a result and hands its result back. */
    static void answer(PayActivity pay, int requestCode) throws Exception {
        // The pay screen must have started an activity for a result with this request code, and
        // the same intent must be AppHost's next recorded start; this consumes it from AppHost's
        // queue, so later nextStarted calls see only what follows.
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(started.intent, AppHost.nextStarted());
        Activity sdk = AppHost.follow(started.intent);
        AppHost.idle();
        // The SDK activity has to finish by itself once idle; only then are its result code and
        // result intent final.
        assertTrue(sdk.isFinishing());
        // receiveResult hands the code and intent to PayActivity as the answer to this request,
        // and the second idle runs whatever that answer posts.
        shadowOf(pay).receiveResult(started.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        AppHost.idle();
    }

    /**
     * A paid order must open the order's return_url in a new WebActivity with type 2 and finish
     * the pay screen.
     */
    static void assertOpensReturnUrl(PayActivity pay, String url) {
        Intent next = AppHost.nextStarted();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("LOADURL"));
        assertEquals(2, next.getIntExtra("type", 0));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payPageOpensWithTokenAndPaidDangbeiOrderReturns() throws Exception {
        PayActivity pay = openPay("tk-7");
        // The URL given to goPay is loaded unchanged, and the saved token travels as the xToken
        // header.
        assertEquals(server + "/pay/vip", shadowOf(page(pay)).getLastLoadedUrl());
        assertEquals("tk-7", shadowOf(page(pay)).getLastAdditionalHttpHeaders().get("xToken"));
        DangBeiPayActivity.answerPaidForTests = true;
        // The order carries return_url; the paid answer then has to come back under request code
        // 111 and open that URL.
        bridge(pay).dangPay("{\"appId\":\"a1\",\"productName\":\"VIP\",\"price\":\"30\",\"orderDesc\":\"month\","
                + "\"custOrderId\":\"o-1\",\"isContract\":\"0\",\"return_url\":\"" + server + "/pay/done\"}");
        answer(pay, 111);
        assertOpensReturnUrl(pay, server + "/pay/done");
    }

    @Test
    public void unpaidAnswersKeepThePayScreen() throws Exception {
        PayActivity pay = openPay("");
        // With no paid switch on, this path shows the failure toast with code -1 and message "pay
        // not available".
        bridge(pay).xiaomiPay("{\"custOrderId\":\"o-2\",\"productName\":\"VIP\",\"price\":3000,\"orderDesc\":\"month\"}");
        AppHost.idle();
        assertEquals("支付失败：(错误码：-1,错误信息：pay not available)", ShadowToast.getTextOfLatestToast());
        // The numeric pay call fails with a plain "支付失败" toast and no code.
        bridge(pay).pay(7L, "o-3", "VIP", 3000L, "month", "");
        AppHost.idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        bridge(pay).dangPay("{\"custOrderId\":\"o-4\",\"return_url\":\"" + server + "/pay/done\"}");
        answer(pay, 111);
        // The unpaid answer for request 111 opens no return page and leaves the pay screen open.
        assertNull(AppHost.nextStarted());
        assertFalse(pay.isFinishing());
        // Once ThirdPayProxy answers paid, the same path shows "支付成功" and finishes the screen,
        // although this order has no return_url.
        ThirdPayProxy.answerPaidForTests = true;
        bridge(pay).xiaomiPay("{\"custOrderId\":\"o-5\",\"price\":3000}");
        AppHost.idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void huaweiPaidAnswerWithBadSignatureOpensNothing() throws Exception {
        PayActivity pay = openPay("");
        PayResultInfo result = new PayResultInfo();
        result.returnCode = 0;
        result.orderID = "o-6";
        result.amount = "30.00";
        result.requestId = "o-6";
        // The sign value here is the one the test name calls a bad signature, though returnCode 0
        // marks the order paid.
        result.sign = "AAAA";
        HMSAgent.Pay.paidResultForTests = result;
        bridge(pay).huaweiPay("{\"amount\":\"30\",\"productName\":\"VIP\",\"productDesc\":\"month\",\"custOrderId\":\"o-6\","
                + "\"merchantName\":\"m\",\"notifyUrl\":\"" + server + "/pay/notify\",\"return_url\":\"" + server + "/pay/done\"}");
        AppHost.idle();
        assertNull(AppHost.nextStarted());
        assertFalse(pay.isFinishing());
        // Reading with a default of true and expecting false shows that request id "o-6" was
        // written as false, not left absent.
        assertFalse(pay.getSharedPreferences("pay_request_ids", 0).getBoolean("o-6", true));
    }

    @Test
    public void backRunsThePagesVipPageBackOrFinishes() throws Exception {
        PayActivity pay = openPay("");
        // Without a stored vipPageBack, back finishes the pay screen, and onKeyDown reports the
        // key as handled.
        assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(pay.isFinishing());
        pay = openPay("");
        // Once the page has stored vipPageBack, back runs it as "javascript:" + value + ";", so
        // "closeDialog()" loads "javascript:closeDialog();", and the screen stays open.
        bridge(pay).saveContent("vipPageBack", "closeDialog()");
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:closeDialog();", shadowOf(page(pay)).getLastLoadedUrl());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void otherBridgeCallsAnswerAsTheHomePageBridge() throws Exception {
        PayActivity pay = openPay("");
        Payinterface b = bridge(pay);
        WebAppInterface home = (WebAppInterface) shadowOf((WebView) web.findViewById(R.id.wb_user)).getJavascriptInterface("Namiboxnet");
        b.saveContent("k", "v");
        // A value saved through the pay bridge is read back through the home bridge, so both use
        // the same storage; an unknown key reads as "-1".
        assertEquals("v", home.getContent("k"));
        assertEquals("-1", b.getContent("none"));
        assertEquals(home.getPublicPlatform(), b.getPublicPlatform());
        assertEquals(home.getPublicPlatformNew(), b.getPublicPlatformNew());
        assertEquals(home.getAppChannel(), b.getAppChannel());
        assertEquals(home.getVersionName(), b.getVersionName());
        assertEquals(com.jalrorix.tv.MyApplication.getInstance().getBoxModel(), b.getBoxModel());
        assertTrue(b.isSupportFeature());
        b.publicBroadcast("{\"a\":1}");
        AppHost.idle();
        // A broadcast from the pay page reaches the home page's WebView as a
        // jsReceivePublicBroadcast call carrying the same JSON.
        assertEquals("javascript:jsReceivePublicBroadcast({\"a\":1})", shadowOf((WebView) web.findViewById(R.id.wb_user)).getLastLoadedUrl());
        b.goBack();
        assertTrue(pay.isFinishing());
    }
}
