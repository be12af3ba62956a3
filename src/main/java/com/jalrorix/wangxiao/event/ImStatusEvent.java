package com.jalrorix.wangxiao.event;

/**
 * IM 登录状态变化，status 为 IM 层给出的状态码。
 */
public class ImStatusEvent {
    public int status;

    public ImStatusEvent(int status) {
        this.status = status;
    }
}
