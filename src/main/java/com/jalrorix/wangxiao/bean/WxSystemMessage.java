package com.jalrorix.wangxiao.bean;

import com.tencent.qcloud.timchat.message.NTimMessage;

/**
 * 讨论区里的系统消息（进出教室、送花等），以 AI 助教的名义显示在群聊中。
 */
public class WxSystemMessage extends NTimMessage {

    public WxSystemMessage(String senderName, String senderAvatar, CharSequence content) {
        super(senderName, senderAvatar, content, false);
    }
}
