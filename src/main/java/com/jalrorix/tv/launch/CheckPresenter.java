/*
 * Runs an asynchronous version check for each checkForUpdate call and passes the outcome to the
 * CheckView given at construction. The request goes through HomeService.check with the equipment
 * URL and the caller's login type.
 */
package com.jalrorix.tv.launch;

import com.jalrorix.tv.HomeService;
import com.jalrorix.tv.network.HttpUrlStore;
import com.jalrorix.tv.network.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckPresenter {
    private CheckView checkView;

    public CheckPresenter(CheckView checkView) {
        this.checkView = checkView;
    }

    /**
     * Enqueues a new request and returns at once; earlier requests are not tracked or cancelled,
     * so two calls bring two callbacks.
     */
    public void checkForUpdate(int uLoginType) {
        RetrofitManager.retrofitForGson().create(HomeService.class)
                .check(HttpUrlStore.URL_INITEQUIPMENT, uLoginType)
                .enqueue(new Callback<EquipmentJson>() {
                    @Override
                    public void onResponse(Call<EquipmentJson> call, Response<EquipmentJson> response) {
                        // Only the HTTP status is tested here; the body's own success flag goes on
                        // unchecked.
                        if (response.isSuccessful()) {
                            //获取版本信息
                            checkView.checkSuccess(response.body());

                        } else {
                            checkView.checkFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<EquipmentJson> call, Throwable t) {
                        // Network and conversion errors end here, the same as a non-2xx reply,
                        // with no cause passed on.
                        checkView.checkFailed();
                    }
                });
    }
}
