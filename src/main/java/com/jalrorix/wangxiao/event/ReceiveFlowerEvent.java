package com.jalrorix.wangxiao.event;

/**
 * 有用户收到了鲜花，鲜花数已写入房间数据，不带数据。
 */
public class ReceiveFlowerEvent {
}
