/*
 * Holds the SDK's one lazily built OkHttpClient and the User-Agent set through init. Every request
 * goes through an interceptor that reads the current User-Agent at send time. Cookies are read
 * from and written to the WebView CookieManager, so HTTP calls and web pages share one session.
 */
package com.jalrorix.util.network;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * SDK 共用的 OkHttpClient：带上 SDK 的 User-Agent，并与 WebView 共用 cookie（NetworkUtil.syncCookie 写入的会话）
 */
public class NetWorkHelper {

    private static volatile NetWorkHelper instance;
    private static OkHttpClient okHttpClient;

    private String ua;

    public static NetWorkHelper getInstance() {
        if (instance == null) {
            synchronized (NetWorkHelper.class) {
                if (instance == null) {
                    instance = new NetWorkHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 这一版不走 httpdns，accountId、domain 与 baseUrl 不使用
     */
    public void init(Context context, String accountId, String ua, String domain, String baseUrl) {
        // Only the User-Agent is kept. The interceptor picks it up on later requests, even when
        // the client was built first.
        this.ua = ua;
    }

    public String getUa() {
        return ua;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            // The client is built once on first use; the static lock keeps two threads from
            // building separate clients.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(new WebViewCookieJar())
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            String ua = getInstance().getUa();
                            // Before init has set a User-Agent, requests go out unchanged.
                            if (ua == null) {
                                return chain.proceed(chain.request());
                            }
                            return chain.proceed(chain.request().newBuilder().header("User-Agent", ua).build());
                        }
                    })
                    .build();
        }
        return okHttpClient;
    }

    public static OkHttpClient.Builder getOkHttpBuilder() {
        // newBuilder starts from this client's settings, so derived clients keep the timeouts,
        // cookie jar and interceptor and share its connection pool.
        return getOkHttpClient().newBuilder();
    }

    private static class WebViewCookieJar implements CookieJar {

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Cookie cookie : cookies) {
                // Each cookie is stored under the full request url in its Set-Cookie form.
                cookieManager.setCookie(url.toString(), cookie.toString());
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            String header = CookieManager.getInstance().getCookie(url.toString());
            if (header != null) {
                // CookieManager returns all cookies for the url as one "a=1; b=2" string. Each
                // pair is parsed against the url, and pairs that Cookie.parse rejects are skipped.
                for (String pair : header.split(";")) {
                    Cookie cookie = Cookie.parse(url, pair.trim());
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
                }
            }
            return cookies;
        }
    }
}
