package com.jalrorix.wangxiao.api;

/**
 * 网校接口入口：与 SDK 的 commonlib ApiHandler 同一个 Retrofit 配置 (base url 为 Utils.getBaseUrl，
 * 跟随 jalrorix.server 设置)。
 */
public class ApiHandler {

    private static Api baseApi;

    public static synchronized Api getBaseApi() {
        if (baseApi == null) {
            baseApi = com.jalrorix.commonlib.common.ApiHandler.retrofit().create(Api.class);
        }
        return baseApi;
    }
}
