/*
 * Full-screen popup that shows a six-digit door password, one character per box. The constructor
 * inflates the layout and looks up the six TextViews and a cancel button that dismisses the
 * window. setPsw then fills the boxes; the constructor does not show the window, so the caller
 * must.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvezo.activity.R;

/**
 * 开门密码窗口
 * 
 */
public class OpenDoorPswPopWindow extends PopupWindow {

	private View mView;
	private Context mContext;

	private Button btnCancel;
	private TextView psw1, psw2, psw3, psw4, psw5, psw6;

	public OpenDoorPswPopWindow(Context context) {
		mContext = context;
		mView = View.inflate(mContext, R.layout.opendoor_psw_popwindow, null);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// The background is a fully transparent colour (ARGB 0).
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(mView);

		initView();
	}

	private void initView() {
		psw1 = (TextView) mView.findViewById(R.id.txt_psw_1);
		psw2 = (TextView) mView.findViewById(R.id.txt_psw_2);
		psw3 = (TextView) mView.findViewById(R.id.txt_psw_3);
		psw4 = (TextView) mView.findViewById(R.id.txt_psw_4);
		psw5 = (TextView) mView.findViewById(R.id.txt_psw_5);
		psw6 = (TextView) mView.findViewById(R.id.txt_psw_6);

		btnCancel = (Button) mView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setPsw(String psw) {
		// Only a string of exactly six characters is shown; null, empty or other lengths leave the
		// boxes as they were. For example, "123456" puts "1" in psw1 through "6" in psw6.
		if (!TextUtils.isEmpty(psw) && psw.length() == 6) {
			char[] charArray = psw.toCharArray();
			psw1.setText(String.valueOf(charArray[0]));
			psw2.setText(String.valueOf(charArray[1]));
			psw3.setText(String.valueOf(charArray[2]));
			psw4.setText(String.valueOf(charArray[3]));
			psw5.setText(String.valueOf(charArray[4]));
			psw6.setText(String.valueOf(charArray[5]));

		}
	}

}
