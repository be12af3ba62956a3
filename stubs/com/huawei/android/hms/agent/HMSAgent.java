// Stand-in for the Huawei HMS agent. The HMS service is not available: init, connect and
// checkUpdate answer NOT_AVAILABLE, and pay answers unpaid (PAY_NOT_AVAILABLE, no result).
// Callbacks are posted on the main looper.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

public class HMSAgent {
    public static final int NOT_AVAILABLE = -1;

    public static boolean init(Application app) {
        return false;
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(NOT_AVAILABLE);
            }
        });
    }

    public static void checkUpdate(Activity activity, final CheckUpdateHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(NOT_AVAILABLE);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class Pay {
        public static final int PAY_OK = 0;
        public static final int PAY_NOT_AVAILABLE = -1;
        /** For tests only: when set, pay answers PAY_OK with this result. */
        public static PayResultInfo paidResultForTests;

        public static void pay(PayReq req, final PayHandler handler) {
            final PayResultInfo paid = paidResultForTests;
            post(new Runnable() {
                @Override
                public void run() {
                    if (paid != null) {
                        handler.onResult(PAY_OK, paid);
                    } else {
                        handler.onResult(PAY_NOT_AVAILABLE, null);
                    }
                }
            });
        }
    }
}
