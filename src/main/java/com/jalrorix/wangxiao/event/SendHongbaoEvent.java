package com.jalrorix.wangxiao.event;

/**
 * user_id 抢到了 count 个 content_type 类型的红包（来自 send_hong_bao 消息）。
 */
public class SendHongbaoEvent {
    public long user_id;
    public long count;
    public String content_type;

    public SendHongbaoEvent(long user_id, long count, String content_type) {
        this.user_id = user_id;
        this.count = count;
        this.content_type = content_type;
    }
}
