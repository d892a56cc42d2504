/*
 * Shows a full-screen popup with a looping door-opening animation while an open attempt runs. A
 * caller reports the outcome through stop with an OpenDoorCommon result code, or through
 * onBleConnectTimeout. Either one swaps in a success or failure image and text, then starts a
 * 2-second countdown that dismisses the window.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitevia.jzsq.util.UIUtils;
import com.lanvezo.activity.R;

public class OpenDoorAnimatorPopWindow extends PopupWindow implements View.OnClickListener{

	private View mView;
	private Context mContext;
	private TimeCountfinish finishtime;
	private ImageView imageView1;
	AnimationDrawable animation;
	private TextView textVaul;
	
	public OpenDoorAnimatorPopWindow(Context context) {
		mContext = context;
		mView =  View.inflate(context, R.layout.opendoor_popwindow, null);
		Animation alphaAnimation = AnimationUtils.loadAnimation(
				UIUtils.getContext(), R.anim.fade_ins);
		mView.startAnimation(alphaAnimation);
		// 初始化
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A transparent background combined with focusable and outside-touchable lets a touch
		// outside the content or the back key dismiss the window.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 设置弹出窗体的布局
		this.setContentView(mView);
		initView();
		this.update();
	}

	private void initView() {
		textVaul = (TextView) mView.findViewById(R.id.textVaul);
		imageView1 = (ImageView) mView.findViewById(R.id.imageView1);
		imageView1.setBackgroundResource(R.drawable.opendoor);
		animation = (AnimationDrawable)imageView1.getBackground();
		animation.setOneShot(false);
		animation.start();
		// The timer is created here but not started. stop and onBleConnectTimeout start it, so the
		// result stays visible for 2000 ms before onFinish dismisses the window; the 1000 ms ticks
		// do nothing.
		finishtime = new TimeCountfinish(2000, 1000);
	}
	
	public void onBleConnectTimeout(){
		if (imageView1 == null) {
			return;
		}
		animation.stop();
		imageView1.setBackgroundResource(R.drawable.opendoorno);
		finishtime.start();
		textVaul.setText("蓝牙连接失败");
	}

	@Override
	public void dismiss() {
		// Cancelling first keeps a pending countdown from calling dismiss again after the window
		// is gone.
		finishtime.cancel();
		imageView1 = null;
		super.dismiss();
	}

	class TimeCountfinish extends CountDownTimer {

		public TimeCountfinish(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			dismiss();
			finishtime.cancel();
		}
	};

	public void startTime(){
		textVaul.setText("开门中，请稍后...");
	}
	
	/**
	 * num is one of the OpenBLE codes from OpenDoorCommon. Any other value still stops the
	 * animation and starts the close timer, but it leaves the text and image unchanged.
	 */
	public void stop(int num) {
		if (imageView1 == null) {
			return;
		}
		animation.stop();
		switch (num) {
		case OpenDoorCommon.OpenBLENotMatch:
			textVaul.setText("门禁机未授权");
			imageView1.setBackground(null);
			imageView1.setBackgroundResource(R.drawable.opendoorno);
			break;
		case OpenDoorCommon.OpenBLEHardFail:
			textVaul.setText("开门失败");
			imageView1.setBackground(null);
			imageView1.setBackgroundResource(R.drawable.opendoorno);
			break;
		case OpenDoorCommon.OpenBLEHardSuccess:
			textVaul.setText("开门成功");
			imageView1.setBackground(null);
			imageView1.setBackgroundResource(R.drawable.opendoorok);
			break;
		case OpenDoorCommon.OpenBLEOverDue:
			imageView1.setBackground(null);
			imageView1.setBackgroundResource(R.drawable.opendoorno);
			textVaul.setText("开门权限过期");
			break;
		}
		finishtime.start();
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.quxiao) {
			dismiss();
		}
	}
}
