/*
 * Posts any event object to the default EventBus, which delivers it to that bus's registered
 * subscribers.
 */
package com.jalrorix.tools;

import org.greenrobot.eventbus.EventBus;

/**
 * 经默认 EventBus 发送事件
 */
public class EventUtil {

    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
