package com.jalrorix.commonlib.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.util.List;

public class DialogUtil {

    /**
     * 选项列表对话框，点第 i 项执行 listeners 的第 i 个
     */
    public static AlertDialog showOptionDialog(Activity activity, List<String> options,
                                               final List<View.OnClickListener> listeners) {
        return new AlertDialog.Builder(activity)
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listeners.get(which).onClick(null);
                    }
                })
                .show();
    }
}
