/*
 * A concrete dialog whose layout id and fill step come from chained calls instead of a subclass.
 * BaseNiceDialog inflates intLayoutId and passes the holder to convertView, which forwards it to
 * the stored listener.
 */
package com.jalrorix.commonlib.dialog;

/**
 * 用法：JalrorixNiceDialog.init().setLayoutId(布局).setConvertListener(填内容).setWidth(...)...show(fragmentManager)
 */
public class JalrorixNiceDialog extends BaseNiceDialog {

    private int layoutId;
    private ViewConvertListener convertListener;

    public static JalrorixNiceDialog init() {
        return new JalrorixNiceDialog();
    }

    @Override
    public int intLayoutId() {
        // Stays 0 until setLayoutId is called, and 0 makes the base class dismiss instead of
        // inflating.
        return layoutId;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        if (convertListener != null) {
            convertListener.convertView(holder, dialog);
        }
    }

    public JalrorixNiceDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public JalrorixNiceDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }
}
