// Stand-in for the TIM chat helpers (chat SDK, not served): the message transport. For now it
// loops messages back in this process.
package com.tencent.qcloud.timchat.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Carries group and private (c2c) messages as JSON packets. A packet goes out through the
 * Transport and comes back in through onReceived, which hands it, on the main looper, to every
 * member registered for its group (group packets, the sender included) or to the members logged
 * in as its receiver (c2c packets). The default transport loops packets straight back; a transport
 * to a class server (e.g. over a WebSocket) can be set with setTransport, feeding what the server
 * pushes to onReceived and calling onDisconnected when the link drops.
 */
public class IMHelper {
    public static final String KIND_GROUP = "group";
    public static final String KIND_C2C = "c2c";
    public static final int MSG_TEXT = 0;
    public static final int MSG_CUSTOM = 1;

    /** What goes over the wire, as JSON. */
    public static class Packet {
        /** KIND_GROUP or KIND_C2C. */
        public String kind;
        /** Group id, or the receiver's identifier. */
        public String to;
        /** Sender's identifier. */
        public String from;
        public String seq;
        public long time;
        /** MSG_TEXT or MSG_CUSTOM. */
        public int msgType;
        /** The text, or the custom JSON. */
        public String text;
    }

    public interface Transport {
        void send(String packetJson);
    }

    public interface MessageListener {
        void onNewMessage(Packet packet);

        void onDisconnected();
    }

    private static final class Member {
        final String identifier;
        final String groupId;
        final MessageListener listener;

        Member(String identifier, String groupId, MessageListener listener) {
            this.identifier = identifier;
            this.groupId = groupId;
            this.listener = listener;
        }
    }

    private static IMHelper instance;

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong seq = new AtomicLong();
    private final List<Member> members = new ArrayList<>();
    private volatile String conversationId = "";
    private volatile Transport transport = new Transport() {
        @Override
        public void send(String packetJson) {
            onReceived(packetJson);
        }
    };

    public static synchronized IMHelper getInstance() {
        if (instance == null) {
            instance = new IMHelper();
        }
        return instance;
    }

    /** The conversation on screen ("" when none is), e.g. the class group while the class shows. */
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId == null ? "" : conversationId;
    }

    public boolean isCurrentConversation(String id) {
        return id != null && id.equals(conversationId);
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    /** The listener gets the packets of groupId and those sent to identifier. */
    public synchronized void register(String identifier, String groupId, MessageListener listener) {
        unregister(listener);
        members.add(new Member(identifier, groupId, listener));
    }

    public synchronized void unregister(MessageListener listener) {
        for (int i = members.size() - 1; i >= 0; i--) {
            if (members.get(i).listener == listener) {
                members.remove(i);
            }
        }
    }

    /** Sends to a group; returns the packet's seq. */
    public String sendGroup(String from, String groupId, int msgType, String text) {
        return send(KIND_GROUP, from, groupId, msgType, text);
    }

    /** Sends to one user; returns the packet's seq. */
    public String sendC2C(String from, String toIdentifier, int msgType, String text) {
        return send(KIND_C2C, from, toIdentifier, msgType, text);
    }

    private String send(String kind, String from, String to, int msgType, String text) {
        Packet packet = new Packet();
        packet.kind = kind;
        packet.from = from;
        packet.to = to;
        packet.msgType = msgType;
        packet.text = text;
        packet.time = System.currentTimeMillis();
        packet.seq = packet.time + "-" + seq.incrementAndGet();
        transport.send(gson.toJson(packet));
        return packet.seq;
    }

    /** A packet arrived (any thread). Packets that do not parse are dropped. */
    public void onReceived(String packetJson) {
        final Packet packet;
        try {
            packet = gson.fromJson(packetJson, Packet.class);
        } catch (JsonParseException e) {
            return;
        }
        if (packet == null || packet.kind == null || packet.to == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : receiversOf(packet)) {
                    listener.onNewMessage(packet);
                }
            }
        });
    }

    /** The link to the server dropped: every member is told, on the main looper. */
    public void onDisconnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<MessageListener> listeners = new ArrayList<>();
                synchronized (IMHelper.this) {
                    for (Member member : members) {
                        listeners.add(member.listener);
                    }
                }
                for (MessageListener listener : listeners) {
                    listener.onDisconnected();
                }
            }
        });
    }

    private synchronized List<MessageListener> receiversOf(Packet packet) {
        List<MessageListener> listeners = new ArrayList<>();
        for (Member member : members) {
            boolean match = KIND_GROUP.equals(packet.kind)
                    ? packet.to.equals(member.groupId)
                    : KIND_C2C.equals(packet.kind) && packet.to.equals(member.identifier);
            if (match) {
                listeners.add(member.listener);
            }
        }
        return listeners;
    }
}
