/*
 * Carries one abuse report in three public, non-final fields that the constructor fills, so
 * receivers read them directly.
 */
package com.jalrorix.wangxiao.event;

/**
 * 举报：target_user_id 被 from_user_id 举报，message 为举报内容（来自 report_abuse 消息）。
 */
public class AbuseEvent {
    public long target_user_id;
    public long from_user_id;
    public String message;

    /**
     * The target comes first, then the reporter; both are longs, so swapped arguments still
     * compile.
     */
    public AbuseEvent(long target_user_id, long from_user_id, String message) {
        this.target_user_id = target_user_id;
        this.from_user_id = from_user_id;
        this.message = message;
    }
}
