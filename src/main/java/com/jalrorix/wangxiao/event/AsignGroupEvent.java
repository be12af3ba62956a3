/*
 * Holds one user-to-group assignment in private fields with getters only, so the pair cannot
 * change once constructed.
 */
package com.jalrorix.wangxiao.event;

/**
 * 分组结果：user_id 被分到 group_id（来自 assign_group 消息）。
 */
public class AsignGroupEvent {
    private long user_id;
    private long group_id;

    public AsignGroupEvent(long user_id, long group_id) {
        this.user_id = user_id;
        this.group_id = group_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getGroup_id() {
        return group_id;
    }
}
