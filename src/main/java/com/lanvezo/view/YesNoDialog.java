/*
 * Shows a confirmation dialog that cannot be cancelled, with a title, a message, yes and no
 * buttons and an optional third button. The setters only store text and listeners, and onCreate
 * reads them, so callers must set everything before the dialog is first shown. An empty title or
 * message hides its view, and the third button appears only when it has text. The no button always
 * dismisses the dialog before calling its listener. The yes and third buttons hand the click to
 * their listeners alone and do not dismiss.
 */
package com.lanvezo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanvezo.activity.R;

public class YesNoDialog extends Dialog{
	private Context context;
	private TextView tvTitle,tvMsg;
	private Button btnYes,btnNo,btnSecen;
	private String msgRes,titleRes,yesRes,noRes,SecenRes;
	private View.OnClickListener onYesBtnClickListener,onNoBtnClickListener,onSecenBtnClickListener;

	public YesNoDialog(Context context) {
		super(context, R.style.myDialog);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content must be set before the findViewById lookups below.
		setContentView(R.layout.dialog_yesno);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams windowParams=getWindow().getAttributes();
		windowParams.dimAmount=0.4f;
		getWindow().setAttributes(windowParams);
		tvTitle=(TextView) findViewById(R.id.tv_title);
		tvMsg=(TextView) findViewById(R.id.tv_msg);
		if(TextUtils.isEmpty(titleRes)){
			tvTitle.setVisibility(View.GONE);
		}else{
			tvTitle.setText(titleRes);
		}
		if(TextUtils.isEmpty(msgRes)){
			tvMsg.setVisibility(View.GONE);
		}else{
			tvMsg.setText(msgRes);
		}
		btnYes=(Button) findViewById(R.id.btn_ok);
		btnNo=(Button) findViewById(R.id.btn_cancel);
		btnSecen=(Button) findViewById(R.id.btn_Secen);
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses first, so the no button closes the dialog even without a listener.
				dismiss();
				if (onNoBtnClickListener != null) {
					onNoBtnClickListener.onClick(v);
				}
			}
		});
		
		btnYes.setText(yesRes);
		btnNo.setText(noRes);
		if (!TextUtils.isEmpty(SecenRes)) {
			btnSecen.setText(SecenRes);
			btnSecen.setVisibility(View.VISIBLE);
		}
		// These listeners replace any default handling, so closing the dialog after a yes or
		// third-button tap is up to the caller.
		btnYes.setOnClickListener(onYesBtnClickListener);
		btnSecen.setOnClickListener(onSecenBtnClickListener);

	}
	/**
	 * A resource id of 0 leaves that text unchanged instead of looking it up.
	 */
	public void setInfo(int title,int msg){
		if(title!=0){
			this.titleRes=context.getString(title);
		}
		if(msg!=0){
			this.msgRes=context.getString(msg);
		}
	}
	
	public void setInfo(String title,String msg){
		this.titleRes=title;
		this.msgRes=msg;	
	}
	
	public void setSecenRes(String secenRes) {
		SecenRes = secenRes;
	}
	
	/**
	 * A 0 id skips the lookup, and a label that is never set stays null.
	 */
	public void setBtnLabel(int yes,int no){
		if(yes!=0){
			this.yesRes=context.getString(yes);
		}
		if(no!=0){
			this.noRes=context.getString(no);
		}
	}
	
	public void setBtnLabel(String yes,String no){
		this.yesRes=yes;
		this.noRes=no;
	}
	
	public void setOnYesBtnClickListener(View.OnClickListener yesListener){
		this.onYesBtnClickListener=yesListener;
	}
	
	public void setOnNoBtnClickListener(View.OnClickListener noListener){
		this.onNoBtnClickListener=noListener;
	}
	
	public void setOnSecenBtnClickListener(View.OnClickListener secenListener){
		this.onSecenBtnClickListener=secenListener;
	}
	
}
