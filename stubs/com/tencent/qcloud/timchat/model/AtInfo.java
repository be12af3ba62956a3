// Stand-in for the TIM chat helpers (chat SDK, not served): one part of a message with mentions.
package com.tencent.qcloud.timchat.model;

/**
 * A received text is cut into parts: TYPE_TEXT parts carry content, TYPE_AT parts an @mention
 * (nickName, and userId: the IM identifier of that user when it is known, else null).
 */
public class AtInfo {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_AT = 1;

    public int type;
    public String content;
    public String userId;
    public String nickName;

    public static AtInfo text(String content) {
        AtInfo info = new AtInfo();
        info.type = TYPE_TEXT;
        info.content = content;
        return info;
    }

    public static AtInfo at(String userId, String nickName) {
        AtInfo info = new AtInfo();
        info.type = TYPE_AT;
        info.userId = userId;
        info.nickName = nickName;
        return info;
    }
}
