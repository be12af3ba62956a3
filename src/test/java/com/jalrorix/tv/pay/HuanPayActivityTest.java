/*
 * Tests the Huan payment screen opened from PayActivity. The order the page sends is rendered into
 * the HuanPayView, and back answers unpaid, so PayActivity shows a failure toast and stays open. A
 * paid answer makes PayActivity open the order's return URL, and the payer line falls back when
 * extras are missing. HuanPayView.answerPaidForTests is a static switch that tests set and the
 * @After method clears.
 */
package com.jalrorix.tv.pay;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.jalrorix.tv.AppHost;
import com.jalrorix.tv.HuanPayActivity;
import com.jalrorix.tv.PayActivity;
import com.jalrorix.tv.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tv.huan.huanpay4.HuanPayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuanPayActivityTest {

    private static String server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @After
    public void unpaid() {
        // The switch is static, so it is reset after each test to keep a paid answer from reaching
        // the next one.
        HuanPayView.answerPaidForTests = false;
    }

    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private static String order() {
        // Order json as the page hands it to huanPay; the notice and return URLs point at
        // AppHost's server so the paid case can check the return URL.
        return "{\"productName\":\"VIP\",\"productCount\":\"1\",\"productPrice\":30,\"appSerialNo\":\"s-1\","
                + "\"appPayKey\":\"k\",\"noticeUrl\":\"" + server + "/pay/notify\",\"orderType\":\"PHONE\","
                + "\"userId\":\"u-9\",\"return_url\":\"" + server + "/pay/done\"}";
    }

    private static String shown(HuanPayActivity huan) {
        // What the screen shows is read from the data last loaded into its HuanPayView.
        return shadowOf((HuanPayView) huan.findViewById(R.id.webview)).getLastLoadData().data;
    }

    @Test
    public void huanOrderShowsAndBackAnswersUnpaid() throws Exception {
        PayActivity pay = PayActivityTest.openPay("");
        PayActivityTest.bridge(pay).huanPay(order());
        // The for-result intent is kept because receiveResult below must be given the same one.
        Intent started = shadowOf(pay).getNextStartedActivityForResult().intent;
        AppHost.nextStarted();
        HuanPayActivity huan = (HuanPayActivity) AppHost.follow(started);
        // The shown line joins product, count and price, then order type and user id.
        assertTrue(shown(huan).contains("VIP x1 30 | PHONE u-9"));
        assertTrue(huan.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertTrue(huan.isFinishing());
        // Hands HuanPayActivity's result to PayActivity, as the system would when it finishes.
        shadowOf(pay).receiveResult(started, shadowOf(huan).getResultCode(), shadowOf(huan).getResultIntent());
        // The toast reads payment failed.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidHuanAnswerOpensReturnUrl() throws Exception {
        PayActivity pay = PayActivityTest.openPay("");
        HuanPayView.answerPaidForTests = true;
        PayActivityTest.bridge(pay).huanPay(order());
        PayActivityTest.answer(pay, 0);
        PayActivityTest.assertOpensReturnUrl(pay, server + "/pay/done");
    }

    @Test
    public void bigpadPayerAndBackWhileHidden() throws Exception {
        HuanPayActivity huan = AppHost.launch(HuanPayActivity.class, new Intent().putExtra("huan", 2)
                .putExtra("productName", "VIP").putExtra("userId", "u-9").putExtra("validateType", "PHONE"));
        // With huan set to 2, the payer part starts with BIGPAD instead of the validate type.
        assertTrue(shown(huan).contains("| BIGPAD  "));
        huan = AppHost.launch(HuanPayActivity.class, new Intent().putExtra("productName", "VIP").putExtra("userId", "u-9"));
        // Without huan or a validate type, the missing extras print as null.
        assertTrue(shown(huan).contains("| null null null"));
        huan.findViewById(R.id.webview).setVisibility(View.GONE);
        // With the view hidden, back does not finish the activity.
        huan.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertFalse(huan.isFinishing());
    }
}
