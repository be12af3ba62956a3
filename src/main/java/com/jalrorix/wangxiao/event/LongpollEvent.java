package com.jalrorix.wangxiao.event;

/**
 * 长轮询收到并处理了一批消息，不带数据。
 */
public class LongpollEvent {
}
