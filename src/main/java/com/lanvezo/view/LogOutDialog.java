/*
 * Abstract dialog with an optional title, message, code input field and two buttons, all built
 * once by init() from the constructor arguments. Subclasses supply three callbacks. The left
 * button calls onBtnLeftClick. The right button calls onBtnRightClickSt with the entered text when
 * the input field is visible, or onBtnRightClick when it is not. setTitle, setContent,
 * addContentView and setCodeVi change the views after init has built them.
 */
package com.lanvezo.view;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.util.ToastUtil;
import com.lanvezo.activity.R;

/**
 * 通用的弹出框
 * 
 * 
 */
public abstract class LogOutDialog extends Dialog implements View.OnClickListener {


	/**
	 * Used to inflate the layout and to show the toast when the code field is empty.
	 */
	private Context context;


	public Button btnLeftButton;// 左边的按钮
	public Button btnRightButton;// 右边的按钮
	private String btnLeftText;// 左边按钮文字
	private String btnRightText;// 右边按钮文字
	private TextView tv_dialog_title;// 弹出框的标题
	private TextView tv_line_title;
	private TextView tv_dialog_content;// 弹出框的内容
	private String content;// 弹出窗口的内容
	private String title;
	private LinearLayout ll_container;
	public EditText et_code;

	/**
	 * 该构造方法传入内容。同时设置按钮的文字
	 * @param context
	 * @param content
	 * @param btnLeftText
	 * @param btnRightText
	 */
	public LogOutDialog(Context context, String content,
			String btnLeftText, String btnRightText) {
		// Both constructors use the myDialogTheme1 style. The four-argument form leaves title
		// null, so init hides the title and its line.
		super(context, R.style.myDialogTheme1);
		this.context = context;
		this.content = content;
		this.btnLeftText = btnLeftText;
		this.btnRightText = btnRightText;

		init();
	}
	
	/**
	 * 该构造方法传入标题、内容。同时设置按钮的文字
	 * @param context
	 * @param title
	 * @param content
	 * @param btnLeftText
	 * @param btnRightText
	 */
	public LogOutDialog(Context context, String title, String content,
			String btnLeftText, String btnRightText) {
		super(context, R.style.myDialogTheme1);
		this.context = context;
		this.title = title;
		this.content = content;
		this.btnLeftText = btnLeftText;
		this.btnRightText = btnRightText;

		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_dialog, null);
		tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
		tv_line_title = (TextView)view.findViewById(R.id.tv_line_title);
		tv_dialog_content = (TextView) view
				.findViewById(R.id.tv_dialog_content);
		ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
		et_code = (EditText)view.findViewById(R.id.et_code);
		btnRightButton = (Button) view.findViewById(R.id.btn_dialog_ok);
		btnLeftButton = (Button) view.findViewById(R.id.btn_dialog_cancel);
	
		// A null or empty title hides both the title text and the line view paired with it.
		if(TextUtils.isEmpty(title)){
			tv_dialog_title.setVisibility(View.GONE);
			tv_line_title.setVisibility(View.GONE);
		}else{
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
		// A button with null or empty text is hidden rather than shown blank; empty text for both
		// leaves a dialog with no buttons.
		if (!TextUtils.isEmpty(btnRightText)) {
			btnRightButton.setText(btnRightText);
		} else {
			btnRightButton.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(btnLeftText)) {
			btnLeftButton.setText(btnLeftText);
		} else {
			btnLeftButton.setVisibility(View.GONE);
		}

		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 设置window属性
		Window window = getWindow();
		WindowManager.LayoutParams a = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		// The width is 87.5% of the display width: on a screen 1080 pixels wide, that is 945
		// pixels.
		a.width = (int) (d.getWidth() * 0.875);
		a.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Dims the content behind the dialog with an amount of 0.8.
		a.dimAmount = 0.8f;
		window.setAttributes(a);
		// The listeners are set last, after every view they rely on, et_code included, has been
		// looked up.
		btnLeftButton.setOnClickListener(this);
		btnRightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_cancel:
			onBtnLeftClick();
			break;

		case R.id.btn_dialog_ok:
			//验证码为输入框可用的
			if(et_code.getVisibility() == View.VISIBLE) {
				//判断是否输入了验证码
				if(TextUtils.isEmpty(et_code.getText().toString())) {
					// An empty code shows a toast and returns without calling any callback, so the
					// dialog stays open and unchanged.
					ToastUtil.toastShort(context, "请输入验证码");
					return;
				}else {
					onBtnRightClickSt(et_code.getText().toString());
				}
				//验证码已经设置为不可用
			}else {
				// Any state other than VISIBLE, GONE or INVISIBLE, counts as hidden, so the plain
				// callback runs.
				onBtnRightClick();
			}
			break;

		default:
			break;
		}
	}



	/**
	 * onClick never dismisses the dialog; closing it is left to these callbacks.
	 */
	public abstract void onBtnLeftClick();

	public abstract void onBtnRightClick();
	
	public abstract void onBtnRightClickSt(String code);

	/**
	 * This overloads Dialog.setTitle(CharSequence): a String argument picks this version, which
	 * writes into the layout's title view, not the window title. It also shows the title and line
	 * even for empty text.
	 */
	public void setTitle(String title) {
		tv_dialog_title.setText(title);
		tv_dialog_title.setVisibility(View.VISIBLE);
		tv_line_title.setVisibility(View.VISIBLE);
	}

	/**
	 * This only sets the text. If the dialog was built with empty content, the content view stays
	 * hidden.
	 */
	public void setContent(String content){
		tv_dialog_content.setText(content);
	}

	/**
	 * Each call appends another child to ll_container. This one-argument form is separate from
	 * Dialog's addContentView(View, LayoutParams).
	 */
	public void addContentView(View v){
		ll_container.addView(v);
	}
	public void setCodeVi(boolean isShow) {
		// The field's visibility also decides which right-button callback onClick uses.
		if(isShow) {
			et_code.setVisibility(View.VISIBLE);
		}else {
			et_code.setVisibility(View.GONE);
		}
	}
}
