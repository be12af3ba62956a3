/*
 * Carries three independent refresh flags, set in the order isPrivate, scrollBottom,
 * checkShowBulletin; the constructor accepts any combination, including all false.
 */
package com.jalrorix.wangxiao.event;

/**
 * 讨论区消息列表需要刷新。isPrivate 为私信，scrollBottom 为滚动到底部，checkShowBulletin 为检查公告。
 */
public class ImRefreshEvent {
    public boolean isPrivate;
    public boolean scrollBottom;
    public boolean checkShowBulletin;

    public ImRefreshEvent(boolean isPrivate, boolean scrollBottom, boolean checkShowBulletin) {
        this.isPrivate = isPrivate;
        this.scrollBottom = scrollBottom;
        this.checkShowBulletin = checkShowBulletin;
    }
}
