// Stand-in for the TIM chat helpers (chat SDK, not served): body of a custom group message (JSON).
package com.tencent.qcloud.timchat.model;

/**
 * Sent as JSON through TimHelper.sendCustomText. customeType 5 withdraws the message whose seq is
 * message_seq and shows remind_message in its place.
 */
public class TimCustomInfo {
    public static final int TYPE_REVOKE = 5;

    public int customeType;
    public String message_seq;
    public String remind_message;
}
