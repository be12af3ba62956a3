package com.jalrorix.tv;

/**
 * 网页的公共广播，经 EventBus 转给每个 WebActivity 的页面
 */
public class BroadcastEvent {

    private final String json;

    public BroadcastEvent(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
