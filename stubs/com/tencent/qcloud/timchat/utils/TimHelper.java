// Stand-in for the TIM chat helpers (chat SDK, not served): the class chat of one screen, over
// IMHelper.
package com.tencent.qcloud.timchat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.model.AtInfo;
import com.tencent.qcloud.timchat.model.TimCustomInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logs into the class group and chats there as "nmb_" + Callback.getLoginUserId(): sends texts
 * and custom (JSON) messages to it, and keeps the group and private message lists. A received text
 * is first passed to Callback.updateMessage with the sender's user id (the identifier without
 * "nmb_") so the app fills in name and avatar, then stored, and the list is refreshed; group texts
 * also go to the danmu while the group is IMHelper's current conversation (showDanmuOnAt when the
 * text has @mentions, else showDanmu with DANMU_SELF or DANMU_OTHERS). All callbacks run on the
 * main looper.
 */
public class TimHelper implements IMHelper.MessageListener {
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_LOGGING_IN = 1;
    public static final int STATUS_ONLINE = 2;
    /** Danmu kinds given to Callback.showDanmu. */
    public static final int DANMU_OTHERS = 1;
    public static final int DANMU_SELF = 3;
    public static final String IDENTIFIER_PREFIX = "nmb_";

    /** "@name" at the start or after a space; the name runs to the next space. */
    private static final Pattern AT_PATTERN = Pattern.compile("(?<!\\S)@([^\\s@]+)");

    public interface Callback {
        void onLoginComplete(boolean success);

        /** The link to the chat server dropped; loginIm again to come back. */
        void onLogout();

        /** Fill the sender's name and avatar (setWxMsgUserinfo) for the user id. */
        void updateMessage(NTimMessage nTimMessage, String identifier);

        /** A send was refused; message says why. */
        void onSendCallback(String message);

        void refreshMessageList(boolean isPrivate, boolean scrollBottom, boolean checkShowBulletin);

        void showDanmu(String msg, int sender);

        void showDanmuOnAt(List<AtInfo> atMsgs);

        String getLoginUserId();
    }

    /** A user with the name it is searched by; match keeps the keyword that matched. */
    public static class SearchableUser<T> {
        private final T user;
        private final String name;
        private final StringBuilder matchKeywords = new StringBuilder();

        public SearchableUser(T user, String name) {
            this.user = user;
            this.name = name;
        }

        public T getUser() {
            return user;
        }

        /** The keyword of the last successful match, "" when none. */
        public StringBuilder getMatchKeywords() {
            return matchKeywords;
        }

        /** Whether the keyword matches the name as in PingyinUtil.match. */
        public boolean match(String keyword) {
            matchKeywords.setLength(0);
            if (PingyinUtil.match(name, keyword) == null) {
                return false;
            }
            matchKeywords.append(keyword);
            return true;
        }
    }

    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final List<NTimMessage> groupMessages = new ArrayList<>();
    private final List<NTimMessage> privateMessages = new ArrayList<>();
    private final Map<String, String> identifiersByName = new HashMap<>();
    private int status = STATUS_OFFLINE;
    private String identifier;
    private String groupId;
    private long since;
    private long liftBanTime;
    private boolean destroyed;

    public TimHelper(Callback callback) {
        this.callback = callback;
    }

    public int getImStatus() {
        return status;
    }

    /**
     * Joins the group once the chat link is up; onLoginComplete follows. The user id is asked for
     * when the first message goes out or comes in. Messages older than the class start (or than
     * the login, for a class not started yet) are not shown. Texts are refused until liftBanTime
     * (0: no ban).
     */
    public void loginIm(Context context, final String groupId, long startTime, long liftBanTime) {
        if (destroyed) {
            return;
        }
        this.liftBanTime = liftBanTime;
        this.since = Math.min(startTime, System.currentTimeMillis());
        status = STATUS_LOGGING_IN;
        IMHelper.getInstance().connect(new IMHelper.ConnectCallback() {
            @Override
            public void onConnected() {
                if (destroyed || status != STATUS_LOGGING_IN) {
                    return;
                }
                if (TextUtils.isEmpty(groupId)) {
                    status = STATUS_OFFLINE;
                    callback.onLoginComplete(false);
                    return;
                }
                TimHelper.this.groupId = groupId;
                IMHelper.getInstance().register(groupId, TimHelper.this);
                status = STATUS_ONLINE;
                callback.onLoginComplete(true);
            }

            @Override
            public void onFailed() {
                if (destroyed || status != STATUS_LOGGING_IN) {
                    return;
                }
                status = STATUS_OFFLINE;
                callback.onLoginComplete(false);
            }
        });
    }

    /** "nmb_" + the app's user id, asked for once. */
    private String identifier() {
        if (identifier == null) {
            identifier = IDENTIFIER_PREFIX + callback.getLoginUserId();
        }
        return identifier;
    }

    public void sendText(String text) {
        if (!checkOnline()) {
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            callback.onSendCallback("不能发送空消息");
            return;
        }
        if (System.currentTimeMillis() < liftBanTime) {
            callback.onSendCallback("你已被禁言");
            return;
        }
        IMHelper.getInstance().sendGroup(identifier(), groupId, IMHelper.MSG_TEXT, text);
    }

    /** Sends a custom message (a TimCustomInfo as JSON) to the group. */
    public void sendCustomText(String msg) {
        if (!checkOnline()) {
            return;
        }
        IMHelper.getInstance().sendGroup(identifier(), groupId, IMHelper.MSG_CUSTOM, msg);
    }

    /** Sends a private text; it is kept in the private list at once, as the receiver gets it. */
    public void sendPrivateText(String toUserId, String text) {
        if (!checkOnline()) {
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            callback.onSendCallback("不能发送空消息");
            return;
        }
        String seq = IMHelper.getInstance().sendC2C(identifier(), IDENTIFIER_PREFIX + toUserId, IMHelper.MSG_TEXT, text);
        if (!(IDENTIFIER_PREFIX + toUserId).equals(identifier)) {
            NTimMessage message = NTimMessage.received(seq, identifier, text, true, true,
                    System.currentTimeMillis(), parseAt(text));
            callback.updateMessage(message, userIdOf(identifier));
            addMessage(message);
            callback.refreshMessageList(true, true, false);
        }
    }

    /** Adds a message made in the app (system lines, local notes) to its list. */
    public void addMessage(NTimMessage message) {
        (message.isPrivate() ? privateMessages : groupMessages).add(message);
    }

    public List<NTimMessage> getMessages(boolean isPrivate) {
        return Collections.unmodifiableList(new ArrayList<>(isPrivate ? privateMessages : groupMessages));
    }

    /** Sets the sender's name and avatar; the name is also used to resolve later @mentions. */
    public void setWxMsgUserinfo(NTimMessage message, String name, String headImg) {
        message.setSenderName(name);
        message.setSenderAvatar(headImg);
        if (message.getSender() != null && !TextUtils.isEmpty(name)) {
            identifiersByName.put(name, message.getSender());
        }
    }

    /** Leaves the chat; this helper is not used again. */
    public void destory() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        IMHelper.getInstance().unregister(this);
        status = STATUS_OFFLINE;
        groupMessages.clear();
        privateMessages.clear();
    }

    @Override
    public void onNewMessage(IMHelper.Packet packet) {
        if (destroyed || status != STATUS_ONLINE || packet.time < since) {
            return;
        }
        boolean isPrivate = IMHelper.KIND_C2C.equals(packet.kind);
        if (isPrivate && !packet.to.equals(identifier())) {
            return;
        }
        String text = packet.text == null ? "" : packet.text;
        if (packet.msgType == IMHelper.MSG_CUSTOM) {
            onCustomMessage(text, isPrivate);
            return;
        }
        boolean self = identifier().equals(packet.from);
        NTimMessage message = NTimMessage.received(packet.seq, packet.from, text, isPrivate, self,
                packet.time, parseAt(text));
        callback.updateMessage(message, userIdOf(packet.from));
        addMessage(message);
        callback.refreshMessageList(isPrivate, true, false);
        if (!isPrivate && IMHelper.getInstance().isCurrentConversation(groupId)) {
            if (hasAt(message.getAtInfos())) {
                callback.showDanmuOnAt(message.getAtInfos());
            } else {
                callback.showDanmu(text, self ? DANMU_SELF : DANMU_OTHERS);
            }
        }
    }

    /** The server refused a message of this user; text says why (e.g. a ban). */
    @Override
    public void onRefused(IMHelper.Packet packet) {
        if (destroyed || !packet.to.equals(identifier())) {
            return;
        }
        callback.onSendCallback(packet.text);
    }

    @Override
    public void onDisconnected() {
        if (destroyed || status == STATUS_OFFLINE) {
            return;
        }
        status = STATUS_OFFLINE;
        IMHelper.getInstance().unregister(this);
        callback.onLogout();
    }

    private boolean checkOnline() {
        if (status != STATUS_ONLINE) {
            callback.onSendCallback("讨论组未连接");
            return false;
        }
        return true;
    }

    /** A withdraw (TimCustomInfo.TYPE_REVOKE) removes its message and shows the remind line. */
    private void onCustomMessage(String json, boolean isPrivate) {
        TimCustomInfo info;
        try {
            info = gson.fromJson(json, TimCustomInfo.class);
        } catch (JsonParseException e) {
            return;
        }
        if (info == null || info.customeType != TimCustomInfo.TYPE_REVOKE) {
            // Other custom types carry nothing shown in the lists.
            return;
        }
        List<NTimMessage> list = isPrivate ? privateMessages : groupMessages;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (info.message_seq != null && info.message_seq.equals(list.get(i).getMsgSeq())) {
                list.remove(i);
            }
        }
        if (!TextUtils.isEmpty(info.remind_message)) {
            addMessage(NTimMessage.tip(info.remind_message, isPrivate));
        }
        callback.refreshMessageList(isPrivate, false, false);
    }

    private List<AtInfo> parseAt(String text) {
        List<AtInfo> parts = new ArrayList<>();
        Matcher m = AT_PATTERN.matcher(text);
        int last = 0;
        while (m.find()) {
            if (m.start() > last) {
                parts.add(AtInfo.text(text.substring(last, m.start())));
            }
            String nickName = m.group(1);
            parts.add(AtInfo.at(identifiersByName.get(nickName), nickName));
            last = m.end();
            // The space closing the mention belongs to it.
            if (last < text.length() && text.charAt(last) == ' ') {
                last++;
            }
        }
        if (last < text.length()) {
            parts.add(AtInfo.text(text.substring(last)));
        }
        return parts;
    }

    private static boolean hasAt(List<AtInfo> parts) {
        for (AtInfo part : parts) {
            if (part.type == AtInfo.TYPE_AT) {
                return true;
            }
        }
        return false;
    }

    private static String userIdOf(String identifier) {
        return identifier != null && identifier.startsWith(IDENTIFIER_PREFIX)
                ? identifier.substring(IDENTIFIER_PREFIX.length()) : identifier;
    }
}
