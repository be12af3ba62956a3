/*
 * Wraps the entering user; the constructor keeps the reference as given, even null.
 */
package com.jalrorix.wangxiao.event;

import com.jalrorix.wangxiao.bean.Room;

/**
 * 有用户进入教室（来自 new_user_enter 消息），user 为消息中的用户。
 */
public class NewEnterEvent {
    public Room.User user;

    public NewEnterEvent(Room.User user) {
        this.user = user;
    }
}
