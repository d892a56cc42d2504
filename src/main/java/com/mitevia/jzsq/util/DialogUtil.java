package com.mitevia.jzsq.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * Process-wide singleton that holds only a weak reference to the most recent Context it was given,
 * so callers passing the same Context share its dialogs.
 */
public class DialogUtil {
    private static DialogUtil sInstance;
    private CustomProgressDialog mProgressDialog;
    private WeakReference<Context> mWR;
    private AlertDialog mAlertDialog;

    private DialogUtil(Context context) {
        mWR = new WeakReference<Context>(context);
    }

    /**
     * Calls with the same Context return the existing instance; a different Context replaces it
     * with an instance bound to that Context.
     */
    public static DialogUtil getInstance(Context context) {
        if (sInstance == null || sInstance.mWR.get() != context) {
            sInstance = new DialogUtil(context);
        }
        return sInstance;
    }

    public void startProgressDialog(String msg) {

        if (mWR.get() == null) {
            return;
        }
        // The same progress dialog is reused until stopProgressDialog sets it to null, so repeated
        // starts only change the message.
        if (null == mProgressDialog) {
            mProgressDialog = new CustomProgressDialog(mWR.get());
        }
        if (null != mProgressDialog) {
            if (TextUtils.isEmpty(msg)) {
                mProgressDialog.setMessage("加载中...");
            } else {
                mProgressDialog.setMessage(msg);
            }
            // The cast assumes the Context is an Activity and throws ClassCastException otherwise;
            // show() is skipped while the Activity is finishing.
            if (!((Activity) (mWR.get())).isFinishing()) {
                mProgressDialog.show();
            }
        }
    }

    public AlertDialog showAlertDialog(String title, String content, String btnTex) {
        return showAlertDialog(title, content, btnTex, null);
    }

    public AlertDialog showAlertDialog(String title, String content, String btnTex, DialogInterface.OnClickListener listener) {
        // With a cleared weak reference no dialog is built and null is returned, like the progress
        // methods, which return early.
        if (mWR.get() == null) {
            return null;
        }
        mAlertDialog = new AlertDialog.Builder(mWR.get()).create();
        mAlertDialog.setTitle(title);
        if (!TextUtils.isEmpty(content))
            mAlertDialog.setMessage(content);
        // A null listener gets a no-op button, so the negative button still appears and closes the
        // dialog.
        if (listener == null) {
            mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnTex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else {
            mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnTex, listener);
        }

        mAlertDialog.show();
        return mAlertDialog;
    }

    /**
     * Only the most recently created alert is tracked; earlier ones shown through showAlertDialog
     * cannot be dismissed here.
     */
    public void dismissAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    public void startProgressDialog() {
        startProgressDialog("");
    }

    public void stopProgressDialog() {
        if (mWR.get() == null) {
            return;
        }
        if (null != mProgressDialog) {
            if (!((Activity) mWR.get()).isFinishing()) {
                mProgressDialog.dismiss();
            }
            // Cleared even when the Activity is finishing, so the next start builds a fresh
            // dialog.
            mProgressDialog = null;
        }
    }
}
