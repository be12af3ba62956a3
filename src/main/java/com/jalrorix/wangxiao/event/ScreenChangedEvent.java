/*
 * Carries the new screen mode as one public int that the constructor does not check.
 */
package com.jalrorix.wangxiao.event;

/**
 * 屏幕模式（全屏/非全屏等）变化，screenMode 为新的模式。
 */
public class ScreenChangedEvent {
    public int screenMode;

    public ScreenChangedEvent(int screenMode) {
        this.screenMode = screenMode;
    }
}
