package com.jalrorix.commonlib.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * SDK 页面的基类：提示、进度框和对话框
 */
public abstract class AbsFoundationActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgress(String msg) {
        showProgress(msg, false, null);
    }

    public void showCancelableProgress(String msg, DialogInterface.OnCancelListener cancelListener) {
        showProgress(msg, true, cancelListener);
    }

    private void showProgress(String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void showDialog(String title, String msg, String positive, final View.OnClickListener positiveListener,
                           String negative, final View.OnClickListener negativeListener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positive, clickOf(positiveListener))
                .setNegativeButton(negative, clickOf(negativeListener))
                .show();
    }

    public void showErrorDialog(String msg, View.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", clickOf(listener))
                .show();
    }

    /**
     * @param portrait true 竖屏，false 横屏
     */
    public void setOrientation(boolean portrait) {
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void showTipsDialog(String title, String msg) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    private static DialogInterface.OnClickListener clickOf(final View.OnClickListener listener) {
        if (listener == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(null);
            }
        };
    }
}
