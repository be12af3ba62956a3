package com.jalrorix.wangxiao.event;

/**
 * 用户离开教室（来自 user_leave 消息），id 为该用户的 id。
 */
public class UserLeaveEvent {
    public long id;

    public UserLeaveEvent(long id) {
        this.id = id;
    }
}
