/*
 * Shows the class chat inside the portrait tab pager. It merges
 * activity.timHelper.getMessages(false) and getMessages(true) into one list sorted by timestamp
 * and draws it through MessageAdapter. The list is rebuilt on ImRefreshEvent, and the connection
 * tip follows ImStatusEvent. Input and flower views from this layout are handed to InputFragment's
 * setters before initChatInput runs. pushEditText and syncText trade input text with other inputs
 * by tag. Tapping a head or name resolves the sender in the room data and opens the teacher or
 * student dialog.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.tools.GlideUtil;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.AbuseEvent;
import com.jalrorix.wangxiao.event.ImRefreshEvent;
import com.jalrorix.wangxiao.event.ImStatusEvent;
import com.jalrorix.wangxiao.event.SyncChatEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.utils.TimHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The class chat in the portrait tab pager: the group and private messages in time order, the
 * chat's connection state (tap to log in again) and a chat input with the flower panel. Its input
 * text is mirrored to the other inputs through SyncChatEvent with tag 0, the screen mode it is
 * shown in. A touch on a message's head or name opens the menu for its sender: the teacher's menu
 * where this user is an instructor, else the student's.
 */
public class TabImFragment extends InputFragment {
    private TextView statusTip;
    private RecyclerView messageList;
    /**
     * Rebuilt from scratch on each refresh; the adapter reads it by position.
     */
    private final List<NTimMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;

    public static TabImFragment newInstance() {
        return new TabImFragment();
    }

    /**
     * The screen mode this input is shown in, used as its SyncChatEvent tag.
     */
    protected int getInputTag() {
        // pushEditText posts only when asked for this tag, and syncText applies only events with
        // other tags, so an input never echoes its own text back.
        return 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_tab_im, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusTip = view.findViewById(R.id.im_status_tip);
        statusTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while online or while logging in does nothing.
                if (activity != null && activity.getImStatus() == TimHelper.STATUS_OFFLINE) {
                    activity.loginIm();
                }
            }
        });
        messageList = view.findViewById(R.id.im_message_list);
        messageList.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);

        setImContainer((ViewGroup) view);
        chatInput = view.findViewById(R.id.chatInput);
        chatInput.setEmotionVisibility(View.GONE);
        setFlowerLayout(view.findViewById(R.id.flowerLayout));
        setIvSendFlower(view.findViewById(R.id.iv_send_flower));
        setSendToTeacher(view.findViewById(R.id.sendToTeacher), (TextView) view.findViewById(R.id.roleTip1),
                (ImageView) view.findViewById(R.id.role1));
        setSendToAssistant(view.findViewById(R.id.sendToAssistant), (TextView) view.findViewById(R.id.roleTip2),
                (ImageView) view.findViewById(R.id.role2));
        setSendToAI(view.findViewById(R.id.sendToAI), (TextView) view.findViewById(R.id.roleTip3),
                (ImageView) view.findViewById(R.id.role3));
        setFlowerNum((TextView) view.findViewById(R.id.flowerNum));
        initChatInput();
        // Draws the list and the tip now that the views exist, because refreshes before this point
        // returned early without an adapter.
        updateImUi();
    }

    /**
     * Reloads the messages and the connection state, scrolled to the newest message.
     */
    public void updateImUi() {
        // Before the view exists, refreshMessages and showStatus would have no views to fill.
        if (activity == null || getView() == null) {
            return;
        }
        refreshMessages(true);
        showStatus(activity.getImStatus());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImRefresh(ImRefreshEvent event) {
        refreshMessages(event.scrollBottom);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImStatus(ImStatusEvent event) {
        showStatus(event.status);
    }

    /**
     * The server's answer to a report this user sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAbuse(AbuseEvent event) {
        // Only the user who sent the report sees the server's message. Events for reports from
        // other users are ignored here.
        if (activity != null && event.from_user_id == activity.welcome.id) {
            activity.toast(event.message);
        }
    }

    @Override
    protected void pushEditText(int tag) {
        if (tag == getInputTag() && chatInput != null) {
            // A request for any other tag is a no-op here.
            EventBus.getDefault().post(new SyncChatEvent(tag, chatInput.getText()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncText(SyncChatEvent event) {
        if (event.tag != getInputTag() && chatInput != null) {
            // Moves the cursor to the end of the copied text, for example after the fifth
            // character of a five-character message.
            chatInput.setText(event.charSequence);
            chatInput.getEditText().setSelection(chatInput.getEditText().length());
        }
    }

    private void refreshMessages(boolean scrollBottom) {
        // Also guards refreshes that arrive before the view exists or while the helper is absent.
        if (activity == null || activity.timHelper == null || adapter == null) {
            return;
        }
        messages.clear();
        // Both lists are merged and re-sorted every time, so the order is by timestamp across both
        // lists. A false-list message at time 10 and a true-list message at time 5 show the time-5
        // one first, and equal timestamps keep merge order because Collections.sort is stable.
        messages.addAll(activity.timHelper.getMessages(false));
        messages.addAll(activity.timHelper.getMessages(true));
        Collections.sort(messages, new Comparator<NTimMessage>() {
            @Override
            public int compare(NTimMessage m1, NTimMessage m2) {
                return Long.compare(m1.getTimestamp(), m2.getTimestamp());
            }
        });
        adapter.notifyDataSetChanged();
        // Scrolls only when asked and only when a row exists, so an empty list never scrolls to
        // position -1.
        if (scrollBottom && !messages.isEmpty()) {
            messageList.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Opens the menu for the sender of a received message; messages made in the app have none.
     */
    private void showMessageMenu(NTimMessage message) {
        WangXiaoActivity wx = getWxActivity();
        Room room = wx == null ? null : wx.getRoomData();
        // Nothing is opened without room data or a sender identifier.
        if (room == null || message.getSender() == null) {
            return;
        }
        // The sender identifier carries TimHelper.IDENTIFIER_PREFIX, which is cut off to get the
        // id used to look up the room user.
        Room.User sender = room.getUser(message.getSender().substring(TimHelper.IDENTIFIER_PREFIX.length()));
        Room.User me = room.getUser(wx.welcome.id);
        String content = message.getContent().toString();
        // Only the teacher menu is told whether the message is the user's own.
        if (me != null && me.isInstructor()) {
            wx.showTeacherDialog(message.getMsgSeq(), content, sender, message.isSelf(), false);
        } else {
            wx.showStudentDialog(message.getMsgSeq(), content, sender, false);
        }
    }

    private void showStatus(int status) {
        if (statusTip == null) {
            return;
        }
        if (status == TimHelper.STATUS_ONLINE) {
            statusTip.setVisibility(View.GONE);
        } else {
            statusTip.setVisibility(View.VISIBLE);
            // Any status other than online or logging in shows the retry text.
            statusTip.setText(status == TimHelper.STATUS_LOGGING_IN ? "讨论区连接中..." : "讨论区未连接，点击重试");
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wx_item_im_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            final NTimMessage message = messages.get(position);
            holder.content.setText(message.getContent());
            // Tips show only their text. Returning early skips the sender name, avatar and
            // listeners.
            if (message.isTip()) {
                holder.head.setVisibility(View.GONE);
                holder.name.setVisibility(View.GONE);
                return;
            }
            // Visibility is set back explicitly, because a recycled holder may have been hidden
            // for a tip.
            holder.head.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            // An empty sender name shows as "--". A private message adds the receiver when known,
            // e.g. "A 对 B（私信）", and otherwise gives "A（私信）".
            String name = TextUtils.isEmpty(message.getSenderName()) ? "--" : message.getSenderName();
            if (message.isPrivate()) {
                name = TextUtils.isEmpty(message.getReceiverName())
                        ? WxUtils.format("%s（私信）", name)
                        : WxUtils.format("%s 对 %s（私信）", name, message.getReceiverName());
            }
            holder.name.setText(name);
            GlideUtil.loadCircleImage(activity, holder.head, message.getSenderAvatar(),
                    R.drawable.wx_default_icon, R.drawable.wx_default_icon);
            // The listener captures this row's message, so each rebind points it at the message
            // now shown.
            View.OnClickListener menu = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessageMenu(message);
                }
            };
            holder.head.setOnClickListener(menu);
            holder.name.setOnClickListener(menu);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    private static class MessageHolder extends RecyclerView.ViewHolder {
        ImageView head;
        TextView name;
        TextView content;

        MessageHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.im_msg_head);
            name = itemView.findViewById(R.id.im_msg_name);
            content = itemView.findViewById(R.id.im_msg_content);
        }
    }
}
