// Stand-in for the TIM chat helpers (chat SDK, not served): the message transport, a WebSocket
// link to the chat server (system property jalrorix.im), or a loopback in this process.
package com.tencent.qcloud.timchat.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Carries group and private (c2c) messages as JSON packets. A packet goes out through the
 * Transport and comes back in through onReceived, which hands it, on the main looper, to every
 * member registered for its group (group packets, the sender included) or to every member
 * (c2c and refused packets: each member keeps those addressed to its own identifier). When the
 * system property jalrorix.im holds the chat server's WebSocket address, connect opens a link to
 * it: register joins the group there (a KIND_JOIN packet), the server relays the packets,
 * answers a refused one with KIND_REFUSED to its sender, and a dropped link is told to every
 * member (onDisconnected). Without the property packets loop straight back in this process.
 */
public class IMHelper {
    /** System property with the chat server's WebSocket address. */
    public static final String PROPERTY = "jalrorix.im";
    public static final String KIND_GROUP = "group";
    public static final String KIND_C2C = "c2c";
    /** Joins the link to the group `to` on the server. */
    public static final String KIND_JOIN = "join";
    /** From the server: the packet with this seq was not delivered; text says why. */
    public static final String KIND_REFUSED = "refused";
    public static final int MSG_TEXT = 0;
    public static final int MSG_CUSTOM = 1;

    /** What goes over the wire, as JSON. */
    public static class Packet {
        /** KIND_GROUP, KIND_C2C, KIND_JOIN or KIND_REFUSED. */
        public String kind;
        /** Group id, or the receiver's identifier (for KIND_REFUSED: the sender's). */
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

        /** The server did not deliver a packet sent as packet.to. */
        void onRefused(Packet packet);

        void onDisconnected();
    }

    /** Result of connect, on the main looper. */
    public interface ConnectCallback {
        void onConnected();

        void onFailed();
    }

    private static final class Member {
        final String groupId;
        final MessageListener listener;

        Member(String groupId, MessageListener listener) {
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
    private final Transport loopback = new Transport() {
        @Override
        public void send(String packetJson) {
            onReceived(packetJson);
        }
    };
    /** The link to the chat server, null while there is none. */
    private ServerLink link;
    private OkHttpClient client;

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

    /** Opens the link to the chat server (or uses the open one); the loopback is connected at once. */
    public void connect(final ConnectCallback callback) {
        String url = System.getProperty(PROPERTY);
        if (url == null || url.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnected();
                }
            });
            return;
        }
        synchronized (this) {
            if (link == null) {
                if (client == null) {
                    client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
                }
                link = new ServerLink();
                link.socket = client.newWebSocket(new Request.Builder().url(url).build(), link);
            }
            link.whenOpen(callback);
        }
    }

    /**
     * The listener gets the packets of groupId and the private ones; on a server link it joins the
     * group there.
     */
    public synchronized void register(String groupId, MessageListener listener) {
        remove(listener);
        members.add(new Member(groupId, listener));
        if (link != null) {
            Packet join = new Packet();
            join.kind = KIND_JOIN;
            join.to = groupId;
            link.send(gson.toJson(join));
        }
    }

    /** The listener gets nothing more; the server link is closed when no member is left. */
    public synchronized void unregister(MessageListener listener) {
        remove(listener);
        if (members.isEmpty() && link != null) {
            ServerLink closing = link;
            link = null;
            closing.socket.close(1000, null);
        }
    }

    private void remove(MessageListener listener) {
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
        Transport transport;
        synchronized (this) {
            transport = System.getProperty(PROPERTY, "").isEmpty() ? loopback : link;
        }
        if (transport != null) {
            transport.send(gson.toJson(packet));
        }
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
                    if (KIND_REFUSED.equals(packet.kind)) {
                        listener.onRefused(packet);
                    } else {
                        listener.onNewMessage(packet);
                    }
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
                    : KIND_C2C.equals(packet.kind) || KIND_REFUSED.equals(packet.kind);
            if (match) {
                listeners.add(member.listener);
            }
        }
        return listeners;
    }

    /** The WebSocket link to the chat server. */
    private final class ServerLink extends WebSocketListener implements Transport {
        WebSocket socket;
        private boolean open;
        private final List<ConnectCallback> waiting = new ArrayList<>();

        /** Called under IMHelper's lock. */
        void whenOpen(ConnectCallback callback) {
            if (open) {
                post(callback, true);
            } else {
                waiting.add(callback);
            }
        }

        @Override
        public void send(String packetJson) {
            socket.send(packetJson);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (IMHelper.this) {
                open = true;
                for (ConnectCallback callback : waiting) {
                    post(callback, true);
                }
                waiting.clear();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            onReceived(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            dropped();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            dropped();
        }

        /** A link that was not closed by unregister dropped: waiting connects fail, members are told. */
        private void dropped() {
            synchronized (IMHelper.this) {
                if (link != this) {
                    return;
                }
                link = null;
                for (ConnectCallback callback : waiting) {
                    post(callback, false);
                }
                waiting.clear();
            }
            onDisconnected();
        }

        private void post(final ConnectCallback callback, final boolean connected) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        callback.onConnected();
                    } else {
                        callback.onFailed();
                    }
                }
            });
        }
    }
}
