package com.jalrorix.wangxiao.event;

/**
 * 抢红包资格，access 为 "YES" 时可以抢（来自 hong_bao_access 消息）。
 */
public class HongBaoAccessEvent {
    public String access;

    public HongBaoAccessEvent(String access) {
        this.access = access;
    }
}
