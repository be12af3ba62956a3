/*
 * Carries the room user to start a private message with, in one public field.
 */
package com.jalrorix.wangxiao.event;

import com.jalrorix.wangxiao.bean.Room;

/**
 * 开始给 user 发私信。
 */
public class TriggerPrivateMessageEvent {
    public Room.User user;

    public TriggerPrivateMessageEvent(Room.User user) {
        this.user = user;
    }
}
