/*
 * Handles JPush results for alias and tag operations. Each callback clears the shared
 * JpushUtil.isOperatoring flag, whether the operation succeeded or not.
 */
package com.jalrorix.tv.service;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.jalrorix.tv.util.JpushUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.PreferenceUtil;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.d("onAliasOperatorResult: "+jPushMessage);
        JpushUtil.isOperatoring = false;
        // An error code of 0 means success. Only then is the alias saved to shared preferences
        // under alias_operator_result, so a failure keeps the previously stored value.
        if (jPushMessage.getErrorCode() == 0) {
            String alias = jPushMessage.getAlias();
            PreferenceUtil.setSharePref(context, "alias_operator_result", alias);
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.d("onTagOperatorResult: "+jPushMessage);
        JpushUtil.isOperatoring = false;
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.d("onCheckTagOperatorResult: "+jPushMessage);
        JpushUtil.isOperatoring = false;
    }

}
