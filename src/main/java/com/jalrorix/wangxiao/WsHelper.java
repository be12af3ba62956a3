package com.jalrorix.wangxiao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalrorix.util.network.NetWorkHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 网校 websocket 连接：同一时间只有一条连接。
 * Every event of the current connection reaches the Callback on the main thread, as a WsEvent
 * (0 open, 1 message, 2 closing, 3 closed, 4 reconnect, 5 refused handshake) or through
 * handleWsError for a connection that broke without an HTTP response. Events of a connection that
 * was stopped or replaced are dropped. Reconnecting is left to the caller.
 */
public class WsHelper {

    public interface Callback {
        void handleWsEvent(WsEvent event);

        void handleWsError(Throwable e);
    }

    private static volatile WsHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private volatile WebSocket webSocket;
    private volatile Callback callback;

    public static WsHelper getInstance() {
        if (instance == null) {
            synchronized (WsHelper.class) {
                if (instance == null) {
                    instance = new WsHelper();
                }
            }
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Opens a connection to url (ws:// or wss://). A connection still open is closed first and a
     * reconnect event (4) is sent. The shared client carries the session cookies and User-Agent;
     * its read timeout is lifted so a quiet socket is not dropped, the caller's ping watches it.
     */
    public synchronized void startWs(Context context, String url) {
        if (webSocket != null) {
            WebSocket old = webSocket;
            webSocket = null;
            old.close(1000, null);
            deliver(null, new WsEvent(WsEvent.RECONNECT, 0, url));
        }
        if (client == null) {
            client = NetWorkHelper.getOkHttpBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        }
        Request request = new Request.Builder().url(url).build();
        webSocket = client.newWebSocket(request, new Listener(url));
    }

    /**
     * Closes the connection (code 1000) and forgets the callback, so nothing more reaches the
     * activity that started it.
     */
    public synchronized void stopWs() {
        callback = null;
        if (webSocket != null) {
            WebSocket old = webSocket;
            webSocket = null;
            old.close(1000, null);
        }
    }

    /**
     * Queues a text frame. False when there is no connection or it is closing.
     */
    public boolean sendWsMessage(String message) {
        WebSocket ws = webSocket;
        return ws != null && ws.send(message);
    }

    /**
     * Posts the event to the main thread. It is handed on only if ws is still the current
     * connection then (null: no connection check) and a callback is set.
     */
    private void deliver(final WebSocket ws, final WsEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Callback cb = callback;
                if ((ws == null || ws == webSocket) && cb != null) {
                    cb.handleWsEvent(event);
                }
            }
        });
    }

    private class Listener extends WebSocketListener {
        private final String url;

        Listener(String url) {
            this.url = url;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            deliver(ws, new WsEvent(WsEvent.OPEN, response.code(), url));
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            deliver(ws, new WsEvent(WsEvent.MESSAGE, 0, text));
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            deliver(ws, new WsEvent(WsEvent.CLOSING, code, reason));
            // Answers the server's close frame so the connection can finish closing. Only after the
            // event is posted: once answered, okhttp may report onClosed from its writer thread at
            // once, and the closed connection would drop a CLOSING posted after that.
            ws.close(1000, null);
        }

        @Override
        public void onClosed(final WebSocket ws, int code, String reason) {
            deliver(ws, new WsEvent(WsEvent.CLOSED, code, reason));
            clearOnMain(ws);
        }

        @Override
        public void onFailure(final WebSocket ws, final Throwable t, Response response) {
            if (response != null) {
                // The server answered the handshake with something other than 101.
                deliver(ws, new WsEvent(WsEvent.FAILURE, response.code(), response.message()));
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Callback cb = callback;
                        if (ws == webSocket && cb != null) {
                            cb.handleWsError(t);
                        }
                    }
                });
            }
            clearOnMain(ws);
        }

        /**
         * After the events above are delivered, a dead connection stops being the current one.
         */
        private void clearOnMain(final WebSocket ws) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (WsHelper.this) {
                        if (webSocket == ws) {
                            webSocket = null;
                        }
                    }
                }
            });
        }
    }
}
