/*
 * Carries a single player choice in one public flag set by the constructor.
 */
package com.jalrorix.wangxiao.event;

/**
 * 切换播放器：useSystemPlayer 为 true 时改用系统播放器，否则用 ExoPlayer。
 */
public class ChangePlayerEvent {
    public boolean useSystemPlayer;

    public ChangePlayerEvent(boolean useSystemPlayer) {
        this.useSystemPlayer = useSystemPlayer;
    }
}
