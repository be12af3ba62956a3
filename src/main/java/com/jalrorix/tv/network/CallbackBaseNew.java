/*
 * Works like CallbackBase but also hands five body status codes for login and purchase states to
 * onSuccess, so subclasses must check getStatus themselves. Other non-success replies go to
 * onFailure with the body message when one is available, and cancelled calls are ignored.
 */
package com.jalrorix.tv.network;

import com.dangbei.edeviceid.LogUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CallbackBaseNew<T extends BaseJson> implements Callback<T> {

    private ArrayList<String> list;//需要特殊处理的情况
    public static final String LOGIN_ERROR = "0002";
    public static final String LOGIN_OVERDUE = "0009";
    public static final String LOGIN_KICK_OUT = "0010";
    public static final String PLAY_URL_NEED_VIP_LOGIN = "0007";//对于点读机 返回0007  表明需要登录
    public static final String PLAY_URL_NEED_VIP = "0012";//对于点读机 返回0012  表明需要购买

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFailure(String errmsg);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (list == null) {
            list = new ArrayList<>();
            list.add(LOGIN_ERROR);
            list.add(LOGIN_OVERDUE);
            list.add(LOGIN_KICK_OUT);
            list.add(PLAY_URL_NEED_VIP_LOGIN);//0007
            list.add(PLAY_URL_NEED_VIP);//0012
        }
        BaseJson json = response.body();
        String errMsg = "请求失败";

        if (response.isSuccessful() && json != null && json.isRequestSuccess()) {
            onSuccess(call, response);
        } else {
            // Example: a 2xx reply whose body is not request-success but has status "0009" lands
            // in onSuccess, while one with status "0003" falls through to onFailure.
            if (response.isSuccessful() && json != null && (LOGIN_ERROR.equals(json.getStatus()) || LOGIN_OVERDUE.equals(json.getStatus()) || LOGIN_KICK_OUT.equals(json.getStatus()) || PLAY_URL_NEED_VIP.equals(json.getStatus()) || PLAY_URL_NEED_VIP_LOGIN.equals(json.getStatus()))) {
                onSuccess(call, response);
            } else {
                // The body message is used only when the HTTP call itself succeeded; otherwise the
                // generic text is passed.
                if (response.isSuccessful() && json != null && json.getMsg() != null) {
                    errMsg = json.getMsg();
                }
                onFailure(errMsg);
            }
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        // A cancelled call produces no callback at all; other transport errors are logged and
        // reported with the generic text.
        if (call.isCanceled()) return;
        LogUtil.e(t.getMessage());
        String errMsg = "请求失败";
        onFailure(errMsg);
    }
}
