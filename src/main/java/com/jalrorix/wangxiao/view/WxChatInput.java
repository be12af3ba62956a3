/*
 * Every mode change goes through setMode, which ignores a repeat of the current mode. It keeps the
 * emoji menu visible only in EMOTICON and focuses the field and shows the keyboard for TEXT,
 * hiding the keyboard otherwise. It then reports the new mode to the listener. Opening anything is
 * gated by canShowInputMethod, while closing never is. Focus and clicks on the field lead into
 * TEXT, and losing focus leaves TEXT only. Sending just hands the current text to the listener;
 * nothing here clears the field.
 */
package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorix.commonlib.view.emojicon.TimEmojiconMenu;
import com.jalrorix.commonlib.view.emojicon.TimSmileUtils;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.R;

/**
 * 聊天输入条：表情按钮、输入框、送花按钮和发送按钮。
 * 同一时间只有一种输入方式（InputMode）：点输入框（或按遥控器确认键）弹出键盘（TEXT），点表情按钮换成
 * 表情面板（EMOTICON），点送花按钮换成送花面板（FLOWER，面板由宿主根据 onModeChange 显示），
 * 再点一次同一个按钮或 reset() 收起（NONE）。表情面板由宿主通过 setEmojiconMenu 交给本 view 管理。
 */
public class WxChatInput extends LinearLayout {

    /**
     * The mode field holds one of these at a time, and only setMode assigns it.
     */
    public enum InputMode {
        /** 什么都没打开 */
        NONE,
        /** 软键盘输入文字 */
        TEXT,
        /** 表情面板 */
        EMOTICON,
        /** 送花面板 */
        FLOWER
    }

    /**
     * With no listener set, opening is always allowed, mode changes go unreported and sends are
     * dropped.
     */
    public interface OnInputListener {
        /**
         * Whether the keyboard or a panel may be opened now; false keeps the input closed.
         */
        boolean canShowInputMethod();

        /**
         * Called only on a real change, after the emoji menu and keyboard have already been
         * updated.
         */
        void onModeChange(InputMode mode);

        /**
         * The send button or the keyboard's send key was pressed with this text.
         */
        void onSend(String text);
    }

    private final EditText editText;
    private final View emojiButton;
    private final View flowerButton;
    private final TextView sendButton;
    private TimEmojiconMenu emojiconMenu;
    private OnInputListener listener;
    private InputMode mode = InputMode.NONE;

    public WxChatInput(Context context) {
        this(context, null);
    }

    public WxChatInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WxChatInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        int padH = Utils.dp2px(context, 10);
        int padV = Utils.dp2px(context, 6);
        setPadding(padH, padV, padH, padV);
        // Attaching to this layout makes the inflated views its children, which the findViewById
        // calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.layout_wx_chat_input, this, true);
        editText = findViewById(R.id.chat_input_edit);
        emojiButton = findViewById(R.id.chat_input_emoji);
        flowerButton = findViewById(R.id.chat_input_flower);
        sendButton = findViewById(R.id.chat_input_send);

        float radius = Utils.dp2px(context, 16);
        GradientDrawable editBg = new GradientDrawable();
        editBg.setColor(0xFFF2F2F2);
        editBg.setCornerRadius(radius);
        editText.setBackground(editBg);
        GradientDrawable sendBg = new GradientDrawable();
        // The first matching state set wins, so a disabled button takes the first colour even when
        // focused. The empty set comes last as the fallback for an enabled, unfocused button.
        sendBg.setColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_focused}, {}},
                new int[]{0xFFCCCCCC, 0xFFFF6A00, 0xFFFF8A00}));
        sendBg.setCornerRadius(radius);
        sendButton.setBackground(sendBg);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // A touch opens the keyboard; a remote only passing through the field does
                    // not, its OK key does (onClick). While the host refuses, the field keeps the
                    // focus with the keyboard closed (clearing it would hand it straight back).
                    if (isInTouchMode() && canShowInputMethod()) {
                        setMode(InputMode.TEXT);
                    }
                } else if (mode == InputMode.TEXT) {
                    // Only keyboard typing ends on focus loss; an open emoji or flower panel is
                    // left as it is.
                    setMode(InputMode.NONE);
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap or OK on the field while it is not typing goes to the keyboard.
                if (mode != InputMode.TEXT && canShowInputMethod()) {
                    setMode(InputMode.TEXT);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send and done actions and a hardware Enter all send. Matching
                // only the key-down keeps one Enter press from sending twice, and returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    send();
                    return true;
                }
                return false;
            }
        });
        emojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmojiClick();
            }
        });
        flowerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFlowerClick();
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    public CharSequence getText() {
        return editText.getText();
    }

    /**
     * Replaces the text, showing emoji codes as emoji.
     */
    public void setText(CharSequence text) {
        editText.setText(text);
        // Smiles are applied to the field's own Editable, the text actually on screen, not to the
        // argument.
        TimSmileUtils.addSmiles(getContext(), editText.getText());
    }

    /**
     * The menu that the emoji button opens. Picked emoji go in at the cursor; its delete key
     * removes the emoji code or character before the cursor.
     */
    public void setEmojiconMenu(TimEmojiconMenu menu) {
        emojiconMenu = menu;
        // Brings a menu handed in late into line with the current mode.
        menu.setVisibility(mode == InputMode.EMOTICON ? VISIBLE : GONE);
        menu.setEmojiconMenuListener(new TimEmojiconMenu.EmojiconMenuListener() {
            @Override
            public void onExpressionClicked(String code) {
                Editable text = editText.getText();
                // A missing cursor reports -1 and is clamped to 0, so the code then goes in at the
                // start. min and max put a backwards selection in order; for example, start 5 and
                // end 2 replace the range 2 to 5.
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                text.replace(Math.min(start, end), Math.max(start, end), code);
                // Runs over the whole text, so the inserted code is shown as an emoji.
                TimSmileUtils.addSmiles(getContext(), text);
            }

            @Override
            public void onDeleteImageClicked() {
                deleteBeforeCursor();
            }
        });
    }

    public void setEmotionVisibility(int visibility) {
        emojiButton.setVisibility(visibility);
    }

    public void setFlowerVisibility(int visibility) {
        flowerButton.setVisibility(visibility);
    }

    /**
     * Opens the emoji menu, or closes it when it is open.
     */
    public void onEmojiClick() {
        if (mode == InputMode.EMOTICON) {
            setMode(InputMode.NONE);
        } else if (canShowInputMethod()) {
            setMode(InputMode.EMOTICON);
        }
    }

    /**
     * Opens the flower panel, or closes it when it is open.
     */
    public void onFlowerClick() {
        if (mode == InputMode.FLOWER) {
            setMode(InputMode.NONE);
        } else if (canShowInputMethod()) {
            setMode(InputMode.FLOWER);
        }
    }

    /**
     * Closes the keyboard and any panel; the field gives up its focus.
     */
    public void reset() {
        setMode(InputMode.NONE);
        // The mode is already NONE here, so the focus listener does nothing more when the field
        // loses focus.
        editText.clearFocus();
    }

    private boolean canShowInputMethod() {
        return listener == null || listener.canShowInputMethod();
    }

    private void send() {
        if (listener != null) {
            // The text is passed as a String, and the field is not emptied here.
            listener.onSend(editText.getText().toString());
        }
    }

    private void setMode(InputMode newMode) {
        // This early return also ends recursion. requestFocus below fires the focus listener, and
        // its setMode(TEXT) finds the mode already set and returns.
        if (mode == newMode) {
            return;
        }
        // Assigned before the focus and keyboard calls, so that nested callback sees the new mode.
        mode = newMode;
        if (emojiconMenu != null) {
            emojiconMenu.setVisibility(newMode == InputMode.EMOTICON ? VISIBLE : GONE);
        }
        if (newMode == InputMode.TEXT) {
            if (!editText.hasFocus()) {
                editText.requestFocus();
            }
            showKeyboard();
        } else {
            hideKeyboard();
        }
        if (listener != null) {
            listener.onModeChange(newMode);
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Deletes the selection, or the emoji code (like "[微笑]") or single character before the
     * cursor.
     */
    private void deleteBeforeCursor() {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // -1 means the field has no cursor, so there is nothing to delete.
        if (start < 0) {
            return;
        }
        if (start != end) {
            // min and max also handle a selection made backwards.
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        // With the cursor at the start, nothing lies before it.
        if (start == 0) {
            return;
        }
        int from = start - 1;
        // Example: in "hi[ab]" with the cursor at 6, the ']' at 5 leads back to the '[' at 2. If
        // "[ab]" is a known emoji code, the whole range 2 to 6 goes; otherwise only the ']' is
        // deleted.
        if (text.charAt(from) == ']') {
            int open = text.toString().lastIndexOf('[', from);
            if (open >= 0 && TimSmileUtils.getEmoji(text.subSequence(open, start).toString()) != null) {
                from = open;
            }
        }
        text.delete(from, start);
    }
}
