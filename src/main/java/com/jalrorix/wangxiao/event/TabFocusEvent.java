/*
 * Holds one public int index, which the constructor sets and callers can still change afterwards.
 */
package com.jalrorix.wangxiao.event;

public class TabFocusEvent {

    public int index;

    public TabFocusEvent(int index) {
        this.index = index;
    }
}
