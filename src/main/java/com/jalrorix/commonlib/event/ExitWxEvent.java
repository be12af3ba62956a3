package com.jalrorix.commonlib.event;

/**
 * 课堂要求退出整个应用（EventBus 事件）
 */
public class ExitWxEvent {
}
