/*
 * Retrofit GET whose full address is given per call, with loginType sent as uLoginType.
 */
package com.jalrorix.tv.launch;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CheckRequest {
    @GET
    Call<EquipmentJson> getHttpUrls(
            @Url String url, @Query("uLoginType") int loginType);
}
