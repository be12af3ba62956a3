package com.jalrorix.wangxiao;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.event.TriggerPrivateMessageEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.view.WxChatInput;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment with a chat input (WxChatInput): it sends what is typed to the class chat, or as a
 * private message after a TriggerPrivateMessageEvent, inserts @mentions picked in the activity's
 * user selector, and sends flowers to the teacher, the assistant or the AI assistant from its
 * flower panel. Subclasses bind the views in onViewCreated and then call initChatInput.
 */
public class InputFragment extends BaseFragment {
    /**
     * Flower targets of the flower panel.
     */
    private static final int ROLE_TEACHER = 0;
    private static final int ROLE_ASSISTANT = 1;
    private static final int ROLE_AI = 2;

    protected WxChatInput chatInput;
    private ViewGroup imContainer;
    private View flowerLayout;
    private View ivSendFlower;
    private TextView flowerNum;
    private final View[] roleViews = new View[3];
    private final TextView[] roleTips = new TextView[3];
    private final ImageView[] roleImages = new ImageView[3];
    private int flowerRole = ROLE_TEACHER;
    private WxChatInput.InputMode currentMode = WxChatInput.InputMode.NONE;
    /**
     * Set by showAtDialog until the user selector returns a user.
     */
    private boolean waitingAtMention;
    /**
     * Receiver of the private message being typed, or null for the class chat.
     */
    private Room.User privateTarget;
    /**
     * The hint shown before a private conversation started, put back when it ends.
     */
    private CharSequence normalHint;
    private boolean keyboardShown;

    protected void setImContainer(ViewGroup container) {
        imContainer = container;
    }

    protected void setFlowerLayout(View view) {
        flowerLayout = view;
    }

    protected void setIvSendFlower(View view) {
        ivSendFlower = view;
    }

    protected void setFlowerNum(TextView view) {
        flowerNum = view;
    }

    protected void setSendToTeacher(View role, TextView tip, ImageView image) {
        setRole(ROLE_TEACHER, role, tip, image);
    }

    protected void setSendToAssistant(View role, TextView tip, ImageView image) {
        setRole(ROLE_ASSISTANT, role, tip, image);
    }

    protected void setSendToAI(View role, TextView tip, ImageView image) {
        setRole(ROLE_AI, role, tip, image);
    }

    private void setRole(final int index, View role, TextView tip, ImageView image) {
        roleViews[index] = role;
        roleTips[index] = tip;
        roleImages[index] = image;
    }

    /**
     * Wires chatInput and the views handed over by the setters. chatInput must be set first.
     */
    protected void initChatInput() {
        chatInput.setOnInputListener(new WxChatInput.OnInputListener() {
            @Override
            public boolean canShowInputMethod() {
                return InputFragment.this.canShowInputMethod();
            }

            @Override
            public void onModeChange(WxChatInput.InputMode mode) {
                currentMode = mode;
                if (flowerLayout != null) {
                    flowerLayout.setVisibility(mode == WxChatInput.InputMode.FLOWER ? View.VISIBLE : View.GONE);
                    if (mode == WxChatInput.InputMode.FLOWER) {
                        selectFlowerRole(flowerRole);
                    }
                }
                if (mode == WxChatInput.InputMode.NONE && privateTarget != null) {
                    // Closing the input ends a private conversation.
                    privateTarget = null;
                    chatInput.getEditText().setHint(normalHint);
                }
                InputFragment.this.onModeChange(mode);
            }

            @Override
            public void onSend(String text) {
                sendMessage(text);
            }
        });
        final EditText editText = chatInput.getEditText();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single "@" typed by the user opens the mention picker.
                if (count == 1 && before == 0 && s.charAt(start) == '@' && editText.hasFocus()) {
                    atMotion();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (activity != null) {
                    pushEditText(activity.getScreenMode());
                }
            }
        });
        for (int i = 0; i < roleViews.length; i++) {
            if (roleViews[i] == null) {
                continue;
            }
            final int role = i;
            roleViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFlowerRole(role);
                }
            });
        }
        if (ivSendFlower != null) {
            ivSendFlower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFlower();
                }
            });
        }
        if (flowerLayout != null) {
            flowerLayout.setVisibility(View.GONE);
        }
        if (imContainer != null) {
            // When the soft keyboard goes away the text field gives up its focus.
            imContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (activity == null) {
                        return;
                    }
                    boolean shown = WxUtils.isKeyboardShow(activity);
                    if (keyboardShown && !shown) {
                        editText.clearFocus();
                    }
                    keyboardShown = shown;
                }
            });
        }
        if (activity != null && activity.im_banned) {
            editText.setEnabled(false);
        }
    }

    /**
     * Whether the input may open the keyboard or a panel now.
     */
    public boolean canShowInputMethod() {
        return true;
    }

    public void onModeChange(WxChatInput.InputMode mode) {
    }

    /**
     * Called after each text change with the current screen mode as tag; inputs that share their
     * text with the others post it when the tag is theirs.
     */
    protected void pushEditText(int tag) {
    }

    /**
     * "@" was typed.
     */
    public void atMotion() {
        showAtDialog();
    }

    /**
     * Opens the activity's user selector; the user picked there comes back through onAtMention.
     */
    protected void showAtDialog() {
        WangXiaoActivity wx = getWxActivity();
        if (wx == null) {
            return;
        }
        waitingAtMention = true;
        wx.showUserSelector();
    }

    /**
     * Posted by SelectUserFragment when a user is picked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSelected(Room.User user) {
        if (!waitingAtMention) {
            return;
        }
        waitingAtMention = false;
        onAtMention(user);
    }

    public void onAtMention(Room.User user) {
        insertAtMention(user);
    }

    /**
     * Puts "@name " at the cursor, taking the place of an "@" typed just before it.
     */
    protected void insertAtMention(Room.User user) {
        if (chatInput == null || user == null) {
            return;
        }
        EditText editText = chatInput.getEditText();
        Editable text = editText.getText();
        int cursor = Math.max(editText.getSelectionStart(), 0);
        int start = cursor;
        if (cursor > 0 && text.charAt(cursor - 1) == '@') {
            start = cursor - 1;
        }
        String mention = "@" + user.name + " ";
        text.replace(start, cursor, mention);
        editText.setSelection(start + mention.length());
        editText.requestFocus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTriggerPrivateMessage(TriggerPrivateMessageEvent event) {
        if (chatInput == null || event.user == null) {
            return;
        }
        if (privateTarget == null) {
            normalHint = chatInput.getEditText().getHint();
        }
        privateTarget = event.user;
        setInputHint(WxUtils.format("私信 %s", event.user.name));
        chatInput.getEditText().requestFocus();
    }

    /**
     * The screen layout changed, so an open panel or keyboard of this input is closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenModeChanged(ScreenChangedEvent event) {
        if (chatInput != null && currentMode != WxChatInput.InputMode.NONE) {
            chatInput.reset();
        }
    }

    /**
     * Closes the keyboard or panel. Returns false when nothing was open.
     */
    public boolean resetInput() {
        if (chatInput == null || currentMode == WxChatInput.InputMode.NONE) {
            return false;
        }
        chatInput.reset();
        return true;
    }

    public void setInputEnable(boolean enable) {
        if (chatInput != null) {
            chatInput.getEditText().setEnabled(enable);
        }
    }

    public void setInputHint(String hint) {
        if (chatInput != null) {
            chatInput.getEditText().setHint(hint);
        }
    }

    private void sendMessage(String text) {
        if (activity == null || TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (privateTarget != null && activity.timHelper != null) {
            activity.timHelper.sendPrivateText(String.valueOf(privateTarget.id), text);
        } else {
            activity.sendText(text);
        }
        chatInput.setText("");
    }

    private void selectFlowerRole(int role) {
        flowerRole = role;
        for (int i = 0; i < roleViews.length; i++) {
            if (roleImages[i] != null) {
                roleImages[i].setSelected(i == role);
            }
            if (roleTips[i] != null) {
                roleTips[i].setVisibility(i == role ? View.VISIBLE : View.INVISIBLE);
            }
        }
        Room.User user = getFlowerTarget();
        if (roleTips[role] != null && user != null) {
            roleTips[role].setText(WxUtils.format("送给%s", user.name));
        }
        if (flowerNum != null) {
            flowerNum.setText(WxUtils.format("已收到%d朵", user == null ? 0 : user.flower_count));
        }
    }

    private Room.User getFlowerTarget() {
        Room room = activity == null ? null : activity.getRoomData();
        if (room == null || room.lesson == null) {
            return null;
        }
        switch (flowerRole) {
            case ROLE_ASSISTANT:
                return room.getUser(room.lesson.instructor_id);
            case ROLE_AI:
                return room.getUser(room.lesson.AI_instructor_id);
            default:
                return room.getUser(room.lesson.teacher_id);
        }
    }

    private void sendFlower() {
        WangXiaoActivity wx = getWxActivity();
        Room.User target = getFlowerTarget();
        if (wx == null) {
            return;
        }
        if (target == null) {
            wx.toast("对方不在教室");
            return;
        }
        wx.playSound(BaseActivity.SOUND_CLICK);
        wx.flowerToUser(1, target.id);
        chatInput.reset();
    }
}
