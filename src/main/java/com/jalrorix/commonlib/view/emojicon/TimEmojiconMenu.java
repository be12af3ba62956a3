/*
 * A grid of eight stretched columns that shows the emoji for each chat smiley code as text,
 * followed by one delete cell. The adapter and the click listener both index the same codes list.
 * A position below the list size maps to that code, and the position after the last code means
 * delete. Clicks go to the listener set with setEmojiconMenuListener and are dropped while none is
 * set.
 */
package com.jalrorix.commonlib.view.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrorix.util.Utils;

import java.util.List;

/**
 * 表情菜单：TimSmileUtils 的表情排成网格，最后一格是删除。
 * 点表情回调 onExpressionClicked(表情代码，如 "[微笑]")，点删除回调 onDeleteImageClicked()
 */
public class TimEmojiconMenu extends GridView {

    /**
     * This is the text shown in the trailing delete cell.
     */
    private static final String DELETE = "⌫";
    private static final int COLUMNS = 8;

    public interface EmojiconMenuListener {
        void onExpressionClicked(String code);

        void onDeleteImageClicked();
    }

    /**
     * Taken once at construction. Its order sets both the cell order and the mapping from click
     * position to code.
     */
    private final List<String> codes = TimSmileUtils.getCodes();
    private EmojiconMenuListener listener;

    public TimEmojiconMenu(Context context) {
        this(context, null);
    }

    public TimEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(COLUMNS);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        int padding = Utils.dp2px(context, 8);
        setPadding(padding, padding, padding, padding);
        setAdapter(new EmojiAdapter());
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }
                // The only position past the codes is the extra cell that getCount adds, which is
                // the delete key.
                if (position < codes.size()) {
                    listener.onExpressionClicked(codes.get(position));
                } else {
                    listener.onDeleteImageClicked();
                }
            }
        });
    }

    public void setEmojiconMenuListener(EmojiconMenuListener listener) {
        this.listener = listener;
    }

    private class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // There is one cell more than there are codes, for the delete key at the end.
            return codes.size() + 1;
        }

        @Override
        public String getItem(int position) {
            // For a code position this is the emoji text for that code, not the code itself.
            return position < codes.size() ? TimSmileUtils.getEmoji(codes.get(position)) : DELETE;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is. It is always a TextView because this adapter
            // creates no other view type.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                int padding = Utils.dp2px(parent.getContext(), 6);
                textView.setPadding(0, padding, 0, padding);
            }
            // Only the text is set per position; the gravity, size and padding are set once when
            // the cell is created.
            textView.setText(getItem(position));
            return textView;
        }
    }
}
