/*
 * Carries one red packet's content in public fields; id and count are both longs, so constructor
 * argument order matters.
 */
package com.jalrorix.wangxiao.event;

/**
 * 抢到的红包内容：id、类型 content_type 与数量 count（来自 hong_bao_content 消息）。
 */
public class HongBaoContentEvent {
    public long id;
    public String content_type;
    public long count;

    public HongBaoContentEvent(long id, String content_type, long count) {
        this.id = id;
        this.content_type = content_type;
        this.count = count;
    }
}
