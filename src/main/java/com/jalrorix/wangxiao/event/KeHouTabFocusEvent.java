/*
 * Holds one public boolean flag, which the constructor sets and callers can still change
 * afterwards.
 */
package com.jalrorix.wangxiao.event;

public class KeHouTabFocusEvent {
    public KeHouTabFocusEvent(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean isEnable;
}
