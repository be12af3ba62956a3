/*
 * Retrofit endpoint that fetches an EquipmentJson from a caller-supplied full URL, sending a
 * province code query parameter.
 */
package com.jalrorix.tv;

import com.jalrorix.tv.launch.EquipmentJson;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface HomeService {
    @GET
    Call<EquipmentJson> check(@Url String url, @Query("uProvinceCode") int uProvinceCode);
}
