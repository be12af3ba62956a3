/*
 * Shows a dialog fragment whose content is inflated from a layout id that a subclass supplies,
 * then filled by the subclass's convertView through a ViewHolder. The chained setters only store
 * fields, and onStart applies them to the window each time the dialog starts, so they must be set
 * before show. show adds the fragment in a transaction, after which the framework calls onCreate,
 * onCreateView and onStart in that order.
 */
package com.jalrorix.commonlib.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.R;

/**
 * 以布局 id 生成内容的对话框（DialogFragment）。宽度 width、边距 margin 以 dp 计，
 * width 为 0 时宽度为屏幕宽减去两边的 margin；居中显示，背景变暗
 */
public abstract class BaseNiceDialog extends DialogFragment {

    /**
     * Background dim for the window behind the dialog, from 0 (none) to 1 (fully dark).
     */
    private static final float DIM_AMOUNT = 0.5f;

    private int width;
    private int margin;
    /**
     * Applied through setCancelable in onStart; false keeps both the back key and an outside touch
     * from closing the dialog.
     */
    private boolean outCancel = true;
    @StyleRes
    private int animStyle;
    private View.OnClickListener cancelListener;

    @LayoutRes
    public abstract int intLayoutId();

    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, or it has no effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.JalrorixNiceDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = intLayoutId();
        if (layoutId == 0) {
            // 重建后没有布局与回调（它们不随状态保存），不再显示
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(layoutId, container, false);
        convertView(ViewHolder.create(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = DIM_AMOUNT;
        lp.gravity = Gravity.CENTER;
        // With width 0, a 1080-pixel screen and a margin that dp2px turns into 60 px gives 1080 -
        // 2 * 60 = 960 px.
        if (width == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            lp.width = dm.widthPixels - 2 * Utils.dp2px(getContext(), margin);
        } else {
            lp.width = Utils.dp2px(getContext(), width);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (animStyle != 0) {
            window.setWindowAnimations(animStyle);
        }
        // The edited params only reach the window through setAttributes; changing lp alone does
        // not resize it.
        window.setAttributes(lp);
        // Reapplied on every start from the stored flag, so a value set before show takes effect.
        setCancelable(outCancel);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            // The listener gets a null view, because the cancel comes from the dialog and not from
            // a view click.
            cancelListener.onClick(null);
        }
    }

    public BaseNiceDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    public BaseNiceDialog setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /**
     * @param outCancel 点外部或返回键是否关闭
     */
    public BaseNiceDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseNiceDialog setAnimStyle(@StyleRes int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    /**
     * 点外部或返回键关闭时调用
     */
    public BaseNiceDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public BaseNiceDialog show(FragmentManager manager) {
        // Skips an instance that is already added; the tag appends the current time so each
        // showing gets its own tag, and commitAllowingStateLoss does not throw after the host has
        // saved its state.
        if (!isAdded()) {
            manager.beginTransaction().add(this, getClass().getSimpleName() + System.currentTimeMillis())
                    .commitAllowingStateLoss();
        }
        return this;
    }
}
