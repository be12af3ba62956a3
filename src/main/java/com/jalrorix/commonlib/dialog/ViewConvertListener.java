/*
 * Callback type that JalrorixNiceDialog forwards its convertView call to.
 */
package com.jalrorix.commonlib.dialog;

/**
 * 对话框布局生成后调用，在这里填内容、设点击
 */
public abstract class ViewConvertListener {

    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
