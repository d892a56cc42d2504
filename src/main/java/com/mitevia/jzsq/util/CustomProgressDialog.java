/*
 * Shows a loading dialog with a spinner and a message line. The message line stays hidden until
 * setMessage gets non-empty text.
 */
package com.mitevia.jzsq.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvezo.activity.R;

/**
 * 加载中对话框：转圈加一行提示文字
 */
public class CustomProgressDialog extends Dialog {
	/**
	 * Looked up once in the constructor, so setMessage only works if the layout holds
	 * tvLoadingMsg.
	 */
	private TextView tvMsg;

	public CustomProgressDialog(Context context) {
		this(context, R.style.myDialog);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.jz_custom_progress_dialog);
		tvMsg = (TextView) findViewById(R.id.tvLoadingMsg);
		// Hidden from the start, so a dialog that is never given a message shows just the spinner.
		tvMsg.setVisibility(View.GONE);
	}

	/**
	 * @param theme 对话框主题，0 表示默认主题
	 */
	public static CustomProgressDialog createDialog(Context context, int theme) {
		// Theme 0 maps to R.style.myDialog; any other value passes through unchanged.
		return new CustomProgressDialog(context, theme == 0 ? R.style.myDialog : theme);
	}

	/** 设置提示文字，为空时不显示文字 */
	public void setMessage(String msg) {
		tvMsg.setText(msg);
		tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
	}
}
