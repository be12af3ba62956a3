package com.jalrorix.wangxiao.event;

/**
 * WebSocket 连接出错，不带数据。
 */
public class WsErrorEvent {
}
