// Stand-in for the TIM chat helpers (chat SDK, not served): one chat message of the list.
package com.tencent.qcloud.timchat.message;

import com.tencent.qcloud.timchat.model.AtInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group or private message. Received messages carry the sender's IM identifier and seq; the
 * sender's name and avatar are filled in by the app (TimHelper.setWxMsgUserinfo). Messages made
 * in the app (subclasses, tips) have no seq.
 */
public class NTimMessage {
    private String msgSeq;
    private String sender;
    private String senderName;
    private String senderAvatar;
    private String receiverName;
    private CharSequence content;
    private boolean isPrivate;
    private boolean self;
    private boolean tip;
    private long timestamp = System.currentTimeMillis();
    private List<AtInfo> atInfos = Collections.emptyList();

    protected NTimMessage() {
    }

    public NTimMessage(String senderName, String senderAvatar, CharSequence content, boolean isPrivate) {
        this(senderName, senderAvatar, null, content, isPrivate);
    }

    public NTimMessage(String senderName, String senderAvatar, String receiverName, CharSequence content,
            boolean isPrivate) {
        this.senderName = senderName;
        this.senderAvatar = senderAvatar;
        this.receiverName = receiverName;
        this.content = content;
        this.isPrivate = isPrivate;
    }

    /** A received message; see TimHelper. */
    public static NTimMessage received(String msgSeq, String sender, CharSequence content, boolean isPrivate,
            boolean self, long timestamp, List<AtInfo> atInfos) {
        NTimMessage message = new NTimMessage();
        message.msgSeq = msgSeq;
        message.sender = sender;
        message.content = content;
        message.isPrivate = isPrivate;
        message.self = self;
        message.timestamp = timestamp;
        message.atInfos = new ArrayList<>(atInfos);
        return message;
    }

    /** A line such as "X withdrew a message", shown without a sender. */
    public static NTimMessage tip(CharSequence content, boolean isPrivate) {
        NTimMessage message = new NTimMessage();
        message.content = content;
        message.isPrivate = isPrivate;
        message.tip = true;
        return message;
    }

    public String getMsgSeq() {
        return msgSeq;
    }

    /** IM identifier of the sender, null for a message made in the app. */
    public String getSender() {
        return sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public CharSequence getContent() {
        return content;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /** Sent by the logged-in user. */
    public boolean isSelf() {
        return self;
    }

    public boolean isTip() {
        return tip;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The text cut into plain and @mention parts (empty for messages made in the app). */
    public List<AtInfo> getAtInfos() {
        return atInfos;
    }
}
