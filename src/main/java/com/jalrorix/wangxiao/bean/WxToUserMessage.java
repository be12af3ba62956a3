package com.jalrorix.wangxiao.bean;

import com.tencent.qcloud.timchat.message.NTimMessage;

/**
 * 发给某个用户的消息：服务器转来的 message_to_user（群聊中显示），或本地发出的私信
 * （带接收人名字，私信中显示）。
 */
public class WxToUserMessage extends NTimMessage {

    public WxToUserMessage(String senderName, String senderAvatar, CharSequence content, boolean isPrivate) {
        super(senderName, senderAvatar, content, isPrivate);
    }

    public WxToUserMessage(String senderName, String senderAvatar, String receiverName, CharSequence content,
            boolean isPrivate) {
        super(senderName, senderAvatar, receiverName, content, isPrivate);
    }
}
