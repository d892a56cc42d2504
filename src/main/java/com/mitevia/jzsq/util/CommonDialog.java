/*
 * Base for a modal dialog built from the common_dialog layout, with an optional title, message and
 * up to two buttons; subclasses decide what each button does. Both constructors store the texts
 * and then call init, which hides each part whose text is empty, sizes the window, and routes
 * clicks through onClick. The cancel button leads to onBtnLeftClick and the ok button to
 * onBtnRightClick. Title and message can be changed later, and extra views go into ll_container.
 */
package com.mitevia.jzsq.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvezo.activity.R;

/**
 * 自定义Dialog，其中有标题、内容、左右两个按钮
 *
 */
public abstract class CommonDialog extends Dialog implements View.OnClickListener {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 显示内容
	 */
	private String content;
	/**
	 * 左边按钮
	 */
	private String btnLeftText;
	/**
	 * 右边按钮
	 */
	private String btnRightText;
	/**
	 * 标题
	 */
	private TextView tv_dialog_title;
	/**
	 * 标题下面的一条线
	 */
	private TextView tv_line_title;
	/**
	 * 显示的内容
	 */
	private TextView tv_dialog_content;
	/**
	 * 容器，用于装载view
	 */
	private LinearLayout ll_container;
	/**
	 * 左边的按钮
	 */
	public Button btnLeftButton;
	/**
	 * 右边的按钮
	 */
	public Button btnRightButton;

	/**
	 * No title is given here, so init hides the title and its divider line.
	 */
	public CommonDialog(Context context, String content, String btnLeftText, String btnRightText) {
		super(context, R.style.myDialogTheme1);
		this.context = context;
		this.content = content;
		this.btnLeftText = btnLeftText;
		this.btnRightText = btnRightText;
		init();
	}

	public CommonDialog(Context context, String title, String content, String btnLeftText, String btnRightText) {
		super(context, R.style.myDialogTheme1);
		this.context = context;
		this.title = title;
		this.content = content;
		this.btnLeftText = btnLeftText;
		this.btnRightText = btnRightText;
		init();
	}

	/**
	 * 初始化方法
	 * 
	 */
	private void init() {
		// Inflated without a parent; setContentView below supplies the layout parameters.
		View contentview = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
		tv_dialog_title = (TextView) contentview.findViewById(R.id.tv_dialog_title);
		tv_line_title = (TextView) contentview.findViewById(R.id.tv_line_title);
		tv_dialog_content = (TextView) contentview.findViewById(R.id.tv_dialog_content);
		ll_container = (LinearLayout) contentview.findViewById(R.id.ll_container);
		// 按钮
		btnRightButton = (Button) contentview.findViewById(R.id.btn_dialog_ok);
		btnLeftButton = (Button) contentview.findViewById(R.id.btn_dialog_cancel);

		// 设置默认参数值
		if (TextUtils.isEmpty(title)) {
			tv_dialog_title.setVisibility(View.GONE);
			tv_line_title.setVisibility(View.GONE);
		} else {
			tv_dialog_title.setVisibility(View.VISIBLE);
			tv_line_title.setVisibility(View.VISIBLE);
			tv_dialog_title.setText(title);
		}

		if (TextUtils.isEmpty(content)) {
			tv_dialog_content.setVisibility(View.GONE);
		} else {
			tv_dialog_content.setVisibility(View.VISIBLE);
			tv_dialog_content.setText(content);
		}

		// A button without text is hidden, but its click listener is still set below.
		if (TextUtils.isEmpty(btnRightText)) {
			btnRightButton.setVisibility(View.GONE);
		} else {
			btnRightButton.setText(btnRightText);
		}

		if (TextUtils.isEmpty(btnLeftText)) {
			btnLeftButton.setVisibility(View.GONE);
		} else {
			btnLeftButton.setText(btnLeftText);
		}

		setContentView(contentview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window dialogWindow = getWindow();
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Dims the screen behind the dialog to half.
		p.dimAmount = 0.5f;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
		// Example: a default display 1080 pixels wide gives a dialog 945 pixels wide.
		p.width = (int) (d.getWidth() * 0.875); // 宽度设置为屏幕宽度的0.875倍
		dialogWindow.setAttributes(p);

		// 设置监听
		btnLeftButton.setOnClickListener(this);
		btnRightButton.setOnClickListener(this);
	}

	/**
	 * 左边的btn点击
	 */
	public abstract void onBtnLeftClick();

	/**
	 * 右边的btn点击
	 */
	public abstract void onBtnRightClick();

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are compared with if/else rather than switch, so this also works where R ids are not
		// constants.
		if (id == R.id.btn_dialog_cancel) {
			onBtnLeftClick();
		} else if (id == R.id.btn_dialog_ok) {
			onBtnRightClick();
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.tv_dialog_title.setText(title);
	}

	/**
	 * 设置内容
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		this.tv_dialog_content.setText(content);
	}

	/**
	 * 设置自定义view
	 * 
	 * @param view
	 */
	public void addContentView(View view) {
		// Adds the view inside the layout's container rather than to the dialog window.
		ll_container.addView(view);
	}
}
