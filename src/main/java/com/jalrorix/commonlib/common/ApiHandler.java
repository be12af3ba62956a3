/*
 * Exposes one lazily built BaseApi Retrofit service for generic JSON, form and raw calls, plus a
 * friend-request endpoint. retrofit() builds a new Retrofit on every call, reading the base URL
 * from the SDK manager's context at that moment, while getBaseApi keeps the first service it
 * creates.
 */
package com.jalrorix.commonlib.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.FriendResult;
import com.jalrorix.tools.JalrorixSDKManager;
import com.jalrorix.util.Utils;
import com.jalrorix.util.network.NetWorkHelper;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * SDK 的接口入口：Retrofit 建在 NetWorkHelper 的 OkHttpClient 上，base url 为 Utils.getBaseUrl
 */
public class ApiHandler {

    /**
     * Built on the first getBaseApi call and kept afterwards; later changes to the base URL do not
     * reach it.
     */
    private static BaseApi baseApi;

    /**
     * synchronized, so concurrent first calls build a single instance.
     */
    public static synchronized BaseApi getBaseApi() {
        if (baseApi == null) {
            baseApi = retrofit().create(BaseApi.class);
        }
        return baseApi;
    }

    /**
     * The SDK's Retrofit, also used for the live class's API.
     */
    public static Retrofit retrofit() {
        // Retrofit needs a base URL ending in '/', so one is appended: a base of x becomes x/.
        return new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl(JalrorixSDKManager.getInstance().getContext()) + "/")
                .client(NetWorkHelper.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public interface BaseApi {

        @POST
        Observable<JsonElement> commonJsonPost(@Url String url, @Body JsonElement body);

        @POST
        Observable<JsonElement> commonJsonPost(@Url String url);

        @GET
        Observable<JsonObject> commonJsonGet(@Url String url);

        /**
         * Returns the raw ResponseBody without Gson parsing.
         */
        @POST
        Observable<ResponseBody> commonRequest(@Url String url, @Body JsonElement body);

        /**
         * Sends the map as a form-encoded body, each value turned into a string.
         */
        @FormUrlEncoded
        @POST
        Observable<JsonElement> commonFieldPost(@Url String url, @FieldMap Map<String, Object> fields);

        /**
         * Relative path resolved against the base URL; the three fields go in the form body.
         */
        @FormUrlEncoded
        @POST("api/im/add_friend")
        Observable<FriendResult> addFriend(@Field("to_user_id") String toUserId, @Field("action") String action,
                                           @Field("message") String message);
    }
}
