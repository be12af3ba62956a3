package com.jalrorix.wangxiao;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.util.Logger;
import com.jalrorix.util.network.NetWorkHelper;
import com.jalrorix.wangxiao.bean.Races;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Long polling of a race's message url. Each request asks for the messages after last_id
 * (query "last_id", "timeout" in seconds and, when set, "user_id" of me); the server answers
 * when it has some or when the timeout ends, and the next request follows at once. The answer is
 * a json array of messages, or an object with "messages" and "last_id"; last_id moves on to the
 * answer's last_id or the highest message "id". Non-empty batches and errors reach the callback
 * on the main thread; after an error the next request waits a second.
 */
public class LongpollHelper {
    private static final LongpollHelper INSTANCE = new LongpollHelper();
    private static final long RETRY_DELAY = 1000;

    public interface Callback {
        void onError(Throwable e);

        void onMessage(JsonArray message);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private int timeout = 30;
    private volatile long last_id;
    private Races.User me;
    /**
     * Raised by every start and stop; a poll loop ends once it no longer matches.
     */
    private volatile int generation;
    private volatile Call call;

    public static LongpollHelper getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * How long, in seconds, the server may hold a request.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setLast_id(long last_id) {
        this.last_id = last_id;
    }

    public void setMe(Races.User me) {
        this.me = me;
    }

    public synchronized void start(final String url) {
        stop();
        final int gen = generation;
        final HttpUrl base = HttpUrl.parse(url);
        if (base == null) {
            deliverError(gen, new IllegalArgumentException("bad long poll url: " + url));
            return;
        }
        final OkHttpClient client = NetWorkHelper.getOkHttpClient().newBuilder()
                .readTimeout(timeout + 10, TimeUnit.SECONDS)
                .build();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (gen == generation) {
                    try {
                        poll(client, base, gen);
                    } catch (Exception e) {
                        if (gen != generation) {
                            return;
                        }
                        Logger.e(e, "long poll");
                        deliverError(gen, e);
                        try {
                            Thread.sleep(RETRY_DELAY);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
            }
        }, "longpoll");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        generation++;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        call = null;
    }

    private void poll(OkHttpClient client, HttpUrl base, int gen) throws Exception {
        HttpUrl.Builder builder = base.newBuilder()
                .addQueryParameter("last_id", String.valueOf(last_id))
                .addQueryParameter("timeout", String.valueOf(timeout));
        if (me != null) {
            builder.addQueryParameter("user_id", String.valueOf(me.id));
        }
        Call newCall = client.newCall(new Request.Builder().url(builder.build()).build());
        call = newCall;
        try (Response response = newCall.execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("long poll http " + response.code());
            }
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            JsonArray messages = new JsonArray();
            if (!text.trim().isEmpty()) {
                JsonElement json = new JsonParser().parse(text);
                if (json.isJsonArray()) {
                    messages = json.getAsJsonArray();
                } else if (json.isJsonObject()) {
                    JsonObject object = json.getAsJsonObject();
                    if (object.has("messages") && object.get("messages").isJsonArray()) {
                        messages = object.getAsJsonArray("messages");
                    }
                    if (object.has("last_id")) {
                        last_id = Math.max(last_id, object.get("last_id").getAsLong());
                    }
                }
            }
            for (JsonElement element : messages) {
                if (element.isJsonObject() && element.getAsJsonObject().has("id")) {
                    last_id = Math.max(last_id, element.getAsJsonObject().get("id").getAsLong());
                }
            }
            if (messages.size() > 0) {
                deliverMessage(gen, messages);
            }
        }
    }

    private void deliverMessage(final int gen, final JsonArray messages) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && callback != null) {
                    callback.onMessage(messages);
                }
            }
        });
    }

    private void deliverError(final int gen, final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && callback != null) {
                    callback.onError(e);
                }
            }
        });
    }
}
