// Stand-in for the Xiaomi TV pay SDK's proxy. No payment is made: createOrderAndPay answers
// onError(PAY_NOT_AVAILABLE, ...) on the main looper, i.e. unpaid.
package com.xiaomi.mitv.osspay.sdk.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;

public class ThirdPayProxy {
    public static final int PAY_NOT_AVAILABLE = -1;
    /** For tests only: when true, createOrderAndPay answers onSuccess. */
    public static boolean answerPaidForTests;

    private ThirdPayProxy() {
    }

    public static ThirdPayProxy instance(Context context) {
        return new ThirdPayProxy();
    }

    public void setUsePreview(boolean usePreview) {
    }

    public boolean isSupportFeature() {
        return true;
    }

    public void createOrderAndPay(long appId, final String custOrderId, String productName, long price,
                                  String orderDesc, String extraData, final PayCallback callback) {
        final boolean paid = answerPaidForTests;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onSuccess(new PayOrder(custOrderId));
                } else {
                    callback.onError(PAY_NOT_AVAILABLE, "pay not available");
                }
            }
        });
    }
}
