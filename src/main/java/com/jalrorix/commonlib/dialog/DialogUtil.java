/*
 * Builds ready-made dialogs: a plain option list on an AlertDialog, and two dialogs on
 * JalrorixNiceDialog that share the dialogutil layout and fill it in a ViewConvertListener once it
 * is inflated. The OTT prompt puts up to three buttons in the first row and hides the second. The
 * user menu shows a round head image and spreads up to six buttons over two rows of three. Both
 * build equal-width buttons with addButton and give focus to the first visible one, so a remote or
 * D-pad starts there.
 */
package com.jalrorix.commonlib.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.R;

import java.util.List;

public class DialogUtil {

    /**
     * 选项列表对话框，点第 i 项执行 listeners 的第 i 个
     */
    public static AlertDialog showOptionDialog(Activity activity, List<String> options,
                                               final List<View.OnClickListener> listeners) {
        // listeners needs an entry for each option, because item i calls listeners.get(i); each
        // listener gets a null view, and the dialog closes itself after an item is picked.
        return new AlertDialog.Builder(activity)
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listeners.get(which).onClick(null);
                    }
                })
                .show();
    }

    /**
     * 电视上的提示框：标题、内容和最多三个按钮（text 为 null 的不显示），点按钮先关闭再执行对应的 listener；
     * 点关闭或按返回键关闭时执行 closeListener
     */
    public static BaseNiceDialog showOttDialog(FragmentActivity activity, final String title, final CharSequence tip,
                                               String text1, View.OnClickListener clickListener1,
                                               String text2, View.OnClickListener clickListener2,
                                               String text3, View.OnClickListener clickListener3,
                                               final View.OnClickListener closeListener) {
        // The arrays let one loop pair each text with its listener by index.
        final String[] texts = {text1, text2, text3};
        final View.OnClickListener[] listeners = {clickListener1, clickListener2, clickListener3};
        // The width of 360 set below is in dp, and outCancel true lets back or an outside touch
        // cancel, which runs closeListener through setCancelListener.
        return JalrorixNiceDialog.init()
                .setLayoutId(R.layout.dialogutil)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        setTextOrHide(holder.<TextView>getView(R.id.dialog_util_title), title);
                        setTextOrHide(holder.<TextView>getView(R.id.dialog_util_message), tip);
                        // Dismissing is not a cancel, so onCancel does not call closeListener as
                        // well; the close button calls it once, with the button as the view.
                        holder.setOnClickListener(R.id.dialog_util_close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                                if (closeListener != null) {
                                    closeListener.onClick(v);
                                }
                            }
                        });
                        LinearLayout row = holder.getView(R.id.dialog_util_row1);
                        Button first = null;
                        // Null texts are skipped rather than kept as gaps: with only text2 and
                        // text3 set, the two buttons each take half the row.
                        for (int i = 0; i < texts.length; i++) {
                            if (texts[i] != null) {
                                Button button = addButton(row, texts[i], dialog, listeners[i], true);
                                if (first == null) {
                                    first = button;
                                }
                            }
                        }
                        holder.getView(R.id.dialog_util_row2).setVisibility(View.GONE);
                        if (first != null) {
                            // With all three texts null no button is added and no focus is
                            // requested.
                            first.requestFocus();
                        }
                    }
                })
                .setOutCancel(true)
                .setCancelListener(closeListener)
                .setWidth(360)
                .show(activity.getSupportFragmentManager());
    }

    /**
     * 用户菜单：头像、名字（title）、说明（subTitle，空时不显示），和两行最多六个按钮（每行三个）。
     * menus[i] 为 null 的位置留空；dismissOnClick 为 true 时点按钮先关闭对话框
     */
    public static BaseNiceDialog showTwoLineSixBtnDialog(final FragmentActivity activity, final String title,
                                                         final String subTitle, final String[] menus,
                                                         final View.OnClickListener[] listeners,
                                                         final boolean dismissOnClick, final String headUrl,
                                                         final int defaultHead) {
        return JalrorixNiceDialog.init()
                .setLayoutId(R.layout.dialogutil)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        // Only this menu makes the head view visible; the OTT prompt leaves it as
                        // the layout has it.
                        ImageView head = holder.getView(R.id.dialog_util_head);
                        head.setVisibility(View.VISIBLE);
                        GlideUtil.loadCircleImage(activity, head, headUrl, defaultHead, defaultHead);
                        setTextOrHide(holder.<TextView>getView(R.id.dialog_util_title), title);
                        setTextOrHide(holder.<TextView>getView(R.id.dialog_util_message), subTitle);
                        holder.setOnClickListener(R.id.dialog_util_close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Here the close button only dismisses, and no callback runs.
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                        LinearLayout row1 = holder.getView(R.id.dialog_util_row1);
                        LinearLayout row2 = holder.getView(R.id.dialog_util_row2);
                        // Entries past the sixth are ignored; listeners may be shorter than menus,
                        // and a missing listener becomes null, so that button at most dismisses.
                        int count = Math.min(menus.length, 6);
                        Button first = null;
                        for (int i = 0; i < count; i++) {
                            // Indices 0 to 2 go to the first row and 3 to 5 to the second.
                            Button button = addButton(i < 3 ? row1 : row2, menus[i], dialog,
                                    i < listeners.length ? listeners[i] : null, dismissOnClick);
                            if (menus[i] == null) {
                                // INVISIBLE keeps the button's space, so a null entry leaves a gap
                                // and the others stay put: {A, null, C} keeps C in the third slot.
                                button.setVisibility(View.INVISIBLE);
                            } else if (first == null) {
                                first = button;
                            }
                        }
                        // Four or more entries show the second row and three or fewer hide it; a
                        // second row holding only null entries still shows, as blank space.
                        row2.setVisibility(count > 3 ? View.VISIBLE : View.GONE);
                        if (first != null) {
                            first.requestFocus();
                        }
                    }
                })
                .setOutCancel(true)
                .setWidth(360)
                .show(activity.getSupportFragmentManager());
    }

    /**
     * Null or empty text hides the view entirely (GONE), so the layout closes up around it.
     */
    private static void setTextOrHide(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * 在 row 里加一个等分宽度的按钮
     */
    private static Button addButton(LinearLayout row, String text, final BaseNiceDialog dialog,
                                    final View.OnClickListener listener, final boolean dismissOnClick) {
        Button button = new Button(row.getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is requested before the listener runs; a null listener makes the
                // button only close the dialog, or do nothing when dismissOnClick is false.
                if (dismissOnClick) {
                    dialog.dismissAllowingStateLoss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // Width 0 with weight 1 shares the row equally: three buttons each get a third, minus the
        // 4 dp margin on each side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        int gap = Utils.dp2px(row.getContext(), 4);
        lp.leftMargin = gap;
        lp.rightMargin = gap;
        row.addView(button, lp);
        return button;
    }
}
