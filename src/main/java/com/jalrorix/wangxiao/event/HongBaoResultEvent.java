package com.jalrorix.wangxiao.event;

/**
 * 红包雨结束，各学员的红包数已写入房间数据，不带数据。
 */
public class HongBaoResultEvent {
}
