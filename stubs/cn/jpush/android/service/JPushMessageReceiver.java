// Stand-in for the JPush operation-result receiver. No push service runs; onReceive dispatches a
// broadcast with action ACTION_OPERATOR_RESULT to the callbacks, building a JPushMessage from the
// extras EXTRA_ALIAS (String) and EXTRA_ERROR_CODE (int, default 0). EXTRA_OPERATOR (String)
// picks the callback: "alias" (default), "tag" or "check_tag".
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_OPERATOR_RESULT = "cn.jpush.android.intent.OPERATOR_RESULT";
    public static final String EXTRA_OPERATOR = "operator";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_ERROR_CODE = "error_code";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_OPERATOR_RESULT.equals(intent.getAction())) return;
        JPushMessage message = new JPushMessage(intent.getStringExtra(EXTRA_ALIAS),
                intent.getIntExtra(EXTRA_ERROR_CODE, 0));
        String operator = intent.getStringExtra(EXTRA_OPERATOR);
        if ("tag".equals(operator)) {
            onTagOperatorResult(context, message);
        } else if ("check_tag".equals(operator)) {
            onCheckTagOperatorResult(context, message);
        } else {
            onAliasOperatorResult(context, message);
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
