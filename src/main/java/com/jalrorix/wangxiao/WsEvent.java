package com.jalrorix.wangxiao;

/**
 * One websocket event, handed by WsHelper to its Callback on the main thread and dispatched in
 * BaseActivity.handleWsEvent by id.
 */
public class WsEvent {
    // 0 开启, 1 消息, 2 关闭中, 3 已关闭, 4 重连, 5 失败
    public static final int OPEN = 0;
    public static final int MESSAGE = 1;
    public static final int CLOSING = 2;
    public static final int CLOSED = 3;
    public static final int RECONNECT = 4;
    public static final int FAILURE = 5;

    public int id;
    /**
     * Close code for CLOSING/CLOSED, HTTP status of the refused handshake for FAILURE, else 0.
     */
    public int code;
    /**
     * The url for OPEN/RECONNECT, the text for MESSAGE, the reason for CLOSING/CLOSED, the HTTP
     * message for FAILURE.
     */
    public String msg;

    public WsEvent(int id, int code, String msg) {
        this.id = id;
        this.code = code;
        this.msg = msg;
    }
}
