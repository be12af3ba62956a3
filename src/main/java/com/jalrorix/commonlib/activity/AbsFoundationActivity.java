/*
 * Gives subclasses a single managed progress dialog held in one field, plus toast, alert dialog
 * and orientation helpers. Both showProgress variants dismiss the previous dialog before making a
 * new one, so updateProgress and hideProgress always act on the latest. Every showDialog overload
 * fills missing buttons and listeners with null and ends in the nine-argument form, which adapts
 * each View.OnClickListener through clickOf.
 */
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

    /**
     * Null when no progress dialog is open, so getLoadingDialog may return null.
     */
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
        // Dismisses any open dialog first, so two calls in a row leave a single dialog on screen.
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        // Even the cancelable form closes only on the back key, never on a tap outside.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public void hideProgress() {
        // isShowing skips a dialog that has already closed; the field is cleared either way.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void showDialog(String title, CharSequence tip, String text1, View.OnClickListener clickListener) {
        // Each overload passes null for the parts it lacks; a null text2 or text3 leaves that
        // button out.
        showDialog(title, tip, text1, clickListener, null, null, null, null, null);
    }

    public void showDialog(String title, CharSequence tip, String text1, View.OnClickListener clickListener1,
                           View.OnClickListener closeListener) {
        showDialog(title, tip, text1, clickListener1, null, null, null, null, closeListener);
    }

    public void showDialog(String title, CharSequence msg, String positive, final View.OnClickListener positiveListener,
                           String negative, final View.OnClickListener negativeListener) {
        showDialog(title, msg, positive, positiveListener, negative, negativeListener, null, null, null);
    }

    public void showDialog(String title, CharSequence tip, String text1, View.OnClickListener clickListener1,
                           String text2, View.OnClickListener clickListener2, View.OnClickListener closeListener) {
        showDialog(title, tip, text1, clickListener1, text2, clickListener2, null, null, closeListener);
    }

    public void showDialog(String title, CharSequence tip, String text1, View.OnClickListener clickListener1,
                           String text2, View.OnClickListener clickListener2, String text3, View.OnClickListener clickListener3) {
        showDialog(title, tip, text1, clickListener1, text2, clickListener2, text3, clickListener3, null);
    }

    /**
     * Up to three buttons; closeListener runs when the dialog is cancelled (back key or outside).
     */
    public void showDialog(String title, CharSequence tip, String text1, View.OnClickListener clickListener1,
                           String text2, View.OnClickListener clickListener2, String text3, View.OnClickListener clickListener3,
                           final View.OnClickListener closeListener) {
        // text1 always becomes the positive button; with a null listener, the button still closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(tip)
                .setPositiveButton(text1, clickOf(clickListener1));
        if (text2 != null) {
            builder.setNegativeButton(text2, clickOf(clickListener2));
        }
        if (text3 != null) {
            builder.setNeutralButton(text3, clickOf(clickListener3));
        }
        if (closeListener != null) {
            // Runs on cancel only, from the back key or an outside tap, not after a button click;
            // the listener receives a null View.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    closeListener.onClick(null);
                }
            });
        }
        builder.show();
    }

    public void showErrorDialog(String msg, View.OnClickListener listener) {
        // Not cancelable: the confirm button is the only way to close it.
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

    protected void setOrientation(int orientation) {
        // Takes an ActivityInfo SCREEN_ORIENTATION_* value as it is.
        setRequestedOrientation(orientation);
    }

    public ProgressDialog getLoadingDialog() {
        return progressDialog;
    }

    public void updateProgress(String msg) {
        // Does nothing when no progress dialog is open.
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    public void showTipsDialog(String title, String msg) {
        // Its button only closes the dialog; no callback runs.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Adapts a View listener to a dialog button and calls it with a null View, so listeners must
     * not use their argument; a null listener stays null.
     */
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
