/*
 * Turns Retrofit callbacks into two hooks: onSuccess fires only for a successful HTTP status whose
 * non-null body reports request success, and every other outcome, including transport errors,
 * reaches onFailure with a message.
 */
package com.jalrorix.tv.network;

import com.dangbei.edeviceid.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CallbackBase<T extends BaseJson> implements Callback<T> {

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFailure(String errmsg);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        BaseJson json = response.body();
        if (response.isSuccessful() && json != null && json.isRequestSuccess()) {
            onSuccess(call, response);
        } else {
            String errMsg = "请求失败";
            // A 2xx body's own message replaces the default text; HTTP errors keep it.
            if (response.isSuccessful() && json != null && json.getMsg() != null) {
                errMsg = json.getMsg();
            }
            onFailure(errMsg);
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        // Cancelled calls report nothing.
        if (call.isCanceled()) return;
        LogUtil.e(t.getMessage());
        String errMsg = "请求失败";
        onFailure(errMsg);
    }
}
