/*
 * Builds Retrofit instances that share one lazily created OkHttpClient and choose Gson or
 * plain-string conversion per call. The client attaches the stored xToken to every request, saves
 * any new xToken a response returns, keeps cookies in memory, applies fixed timeouts and logs
 * bodies only when debug logging is enabled. delOkHttpClient drops the shared client so the next
 * retrofit call rebuilds it with fresh cookies.
 */
package com.jalrorix.tv.network;

import android.util.Log;

import com.jalrorix.tv.MyApplication;
import com.jalrorix.tv.util.SpUtil;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitManager {
    public final static String TAG = "RetrofitManager_tag";
    // 系统属性 jalrorix.server 可把服务器指向别处
    public final static String API_SERVER_URL = System.getProperty("jalrorix.server", "http://app.api-server.example") + "/";

    /**
     * Shared by every Retrofit built here; created on first use inside the synchronized block.
     */
    private static OkHttpClient okHttpClient;

    private RetrofitManager() {
    }

    public static Retrofit retrofitForGson() {
        return retrofit(GsonConverterFactory.create());
    }

    public static Retrofit retrofitForString() {
        return retrofit(ScalarsConverterFactory.create());
    }

    /**
     * Retrofit objects already built keep the old client; only later retrofit calls get a new one.
     */
    public static void delOkHttpClient() {
        okHttpClient = null;
    }

    /**
     * A new Retrofit is returned on each call, but the client inside is reused; the null check is
     * repeated under the lock so two threads cannot both build it.
     */
    public static Retrofit retrofit(Converter.Factory factory) {
        if (okHttpClient == null) {
            synchronized (RetrofitManager.class) {
                if (okHttpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Interceptors run in the order added: the token header is set first, the
                    // response token saver next and the logger last, so the logs show the request
                    // with its xToken.
                    setDefaultHeader(builder);//设置默认头部,如果有的话
                    genericClient(builder);//增加通用 interceptor
                    setAcceptCookie(builder);
                    setTimeout(builder);
                    builder.retryOnConnectionFailure(true);

                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            Log.i("RetrofitLog", "retrofitBack = " + message);
                        }
                    });
                    // BODY logging is on only when the RetrofitLog tag is loggable at DEBUG;
                    // otherwise nothing is logged.
                    interceptor.setLevel(Log.isLoggable("RetrofitLog", Log.DEBUG)
                            ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
                    builder.addInterceptor(interceptor);

                    okHttpClient = builder.build();
                }
            }
        }

        return new Retrofit.Builder()
                .baseUrl(API_SERVER_URL)
                .client(okHttpClient)
                .addConverterFactory(factory)
                .build();
    }

    private static void setTimeout(OkHttpClient.Builder builder) {
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
    }

    private static void setAcceptCookie(OkHttpClient.Builder builder) {
        // Cookies live only in this manager's memory, so they are lost when the client is rebuilt
        // or the process ends; only cookies from the server that set them are accepted.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        builder.cookieJar(new JavaNetCookieJar(cookieManager));
    }

    private static void setDefaultHeader(OkHttpClient.Builder builder) {
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Log.d(TAG, "setDefaultHeader");
                Request originalRequest = chain.request();
                // With no stored token, the header carries -1.
                Request newRequest = originalRequest.newBuilder()
                        .header("xToken", SpUtil.get(MyApplication.getInstance(), "xToken", "-1").toString())
                        .method(originalRequest.method(), originalRequest.body())
                        .build();
                return chain.proceed(newRequest);
            }
        });
    }

    /**
     * 增加 读取 response 中 xToken 并保存的 interceptor
     *
     * @param builder
     */
    public static void genericClient(OkHttpClient.Builder builder) {
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                //更新xtoken，如果返回的xToken不为空的话
                if (response.header("xToken") != null && !response.header("xToken").equals("-1") && !response.header("xToken").equals("no")) {
                    SpUtil.put(MyApplication.getInstance(), "xToken", response.header("xToken"));
                }
                return response;
            }
        });
    }

}
