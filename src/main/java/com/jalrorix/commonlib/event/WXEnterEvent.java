/*
 * Plain event holding a single public boolean.
 */
package com.jalrorix.commonlib.event;

/**
 * 进入（enter 为 true）或离开（false）课堂（EventBus 事件）
 */
public class WXEnterEvent {
    public boolean enter;

    public WXEnterEvent(boolean enter) {
        this.enter = enter;
    }
}
