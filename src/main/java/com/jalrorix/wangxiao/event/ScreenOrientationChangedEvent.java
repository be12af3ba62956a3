/*
 * Carries the new orientation as one public int; the constructor accepts any value without
 * checking it.
 */
package com.jalrorix.wangxiao.event;

/**
 * 屏幕方向变化，orientation 为 ActivityInfo.SCREEN_ORIENTATION_* 的值。
 */
public class ScreenOrientationChangedEvent {
    public int orientation;

    public ScreenOrientationChangedEvent(int orientation) {
        this.orientation = orientation;
    }
}
