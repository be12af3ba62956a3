/*
 * Carries one like as two public user ids; the constructor takes the target first, then the
 * sender.
 */
package com.jalrorix.wangxiao.event;

/**
 * 点赞：from_user_id 给 target_user_id 点了赞（来自 dian_zan 消息）。
 */
public class FavorEvent {
    public long target_user_id;
    public long from_user_id;

    public FavorEvent(long target_user_id, long from_user_id) {
        this.target_user_id = target_user_id;
        this.from_user_id = from_user_id;
    }
}
