/*
 * Carries a single show flag, set at construction and read as a public field.
 */
package com.jalrorix.wangxiao.event;

public class ControlBarEvent {
    public boolean show;

    public ControlBarEvent(boolean show) {
        this.show = show;
    }
}
