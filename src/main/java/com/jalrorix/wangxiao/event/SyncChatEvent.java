/*
 * Pairs an int tag naming the source input box with that box's text; both fields are public and
 * mutable.
 */
package com.jalrorix.wangxiao.event;

/**
 * 同步各输入框的文字：tag 标明发出方的输入框，charSequence 为其中的文字。
 */
public class SyncChatEvent {
    public int tag;
    public CharSequence charSequence;

    public SyncChatEvent(int tag, CharSequence charSequence) {
        this.tag = tag;
        this.charSequence = charSequence;
    }
}
