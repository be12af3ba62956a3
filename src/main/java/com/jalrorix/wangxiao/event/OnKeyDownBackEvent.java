package com.jalrorix.wangxiao.event;

/**
 * 用户按了返回键，不带数据。
 */
public class OnKeyDownBackEvent {
}
