package com.jalrorix.wangxiao.event;

/**
 * 播放器拿到视频的 Content-Length 后发出，由界面对比已知的视频大小决定是否自动切换线路。
 * autoChange 为 false 时只按 useSysCache 切换播放地址。
 */
public class ChangeLineEvent {
    public boolean autoChange;
    public boolean useSysCache;
    public String url;
    public long length;

    /**
     * 带视频地址与实际长度的事件总是自动检测（autoChange = true）。
     */
    public ChangeLineEvent(String url, long length) {
        this.autoChange = true;
        this.url = url;
        this.length = length;
    }
}
