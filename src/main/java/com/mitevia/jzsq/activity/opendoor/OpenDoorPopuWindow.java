/*
 * Full-screen popup that shows an animated door-opening indicator over a parent layout and then
 * the result. The constructor shows the window at the layout's centre and starts an 18-second
 * TimeCount; if stop(result) is not called first, TimeCount shows the timeout message.
 * stop(result) swaps the animation for a success or failure image and text, cancels TimeCount and
 * starts the 2-second TimeCountfinish, whose finish dismisses the window. dismiss() cancels both
 * timers and nulls imageView1, which stop checks, so a stop arriving after dismissal does nothing.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitevia.jzsq.util.UIUtils;
import com.lanvezo.activity.R;

public class OpenDoorPopuWindow extends PopupWindow implements android.view.View.OnClickListener {
	// 存储上下文
	private Context mContext;
	// PopuwWindow对应的视图
	private View view;
	/**
	 * onClick sends it message 1 or 2.
	 */
	private Handler parenthandler;
	private LinearLayout parentview;
	private TimeCount time;
	private TimeCountfinish finishtime;
	private TextView textVaul;

	@SuppressWarnings("deprecation")
	public OpenDoorPopuWindow(Context mContext, LinearLayout view2) {
		// 上下文
		this.mContext = mContext;
		this.parentview = view2;
		// 填充布局
		this.view = View.inflate(UIUtils.getContext(),
				R.layout.opendoor_popwindow, null);
		view.startAnimation(AnimationUtils.loadAnimation(UIUtils.getContext(),
				R.anim.fade_ins));
		// 宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 背景
		setBackgroundDrawable(new BitmapDrawable());
		// 触摸点击外面消失
		setFocusable(true);

		setOutsideTouchable(true);
		this.setContentView(view);

		// Shown before initView runs; initView must still run before stop or dismiss, since both
		// use the timers and animation it creates.
		showAtLocation(view2, Gravity.CENTER, 0, 0);
		initView();

		// 刷新状态
		this.update();
	}

	/**
	 * Set in initView and stopped by stop and by TimeCount.onFinish.
	 */
	AnimationDrawable animation;
	private ImageView imageView1;

	private void initView() {
		textVaul = (TextView) view.findViewById(R.id.textVaul);

		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		imageView1.setBackgroundResource(R.drawable.opendoor);
		animation = (AnimationDrawable) imageView1.getBackground();
		animation.setOneShot(false);
		animation.start();
		// Finishes 18000 ms after start; the 1000 ms ticks do nothing.
		time = new TimeCount(18000, 1000);
		// Built here but started only by stop or by TimeCount.onFinish.
		finishtime = new TimeCountfinish(2000, 1000);// 构造CountDownTimer对象
		time.start();// 开始计时
	}

	@Override
	public void dismiss() {
		// Cancelling both timers keeps either onFinish from running against a window that is
		// already dismissed.
		time.cancel();
		finishtime.cancel();
		// A null imageView1 marks the window as closed for stop.
		imageView1 = null;
		super.dismiss();
	}

	/*
	 * 开门状态（0x04门禁未授权，0x05开门失败，0x06开门成功， 0x07 开门权限过期）
	 */
	public void stop(int result) {
		if (imageView1 == null) {
			return;
		}
		animation.stop();

		// For example, stop(0x06) shows the success image and text, then dismisses 2 s later;
		// codes other than 4 to 7 change no text or image but still start the close timer.
		switch (result) {
		case 0x04:
			textVaul.setText("门禁机未授权");
			// The old background is cleared before the result image is set.
			imageView1.setBackground(null);
			imageView1.setBackgroundResource(R.drawable.opendoorno);
			break;
		case 0x05:
			textVaul.setText("开门失败");
			imageView1.setBackground(null);
			imageView1.setBackgroundResource(R.drawable.opendoorno);
			break;
		case 0x06:
			textVaul.setText("开门成功");
			imageView1.setBackground(null);
			imageView1.setBackgroundResource(R.drawable.opendoorok);
			break;
		case 0x07:
			imageView1.setBackground(null);
			imageView1.setBackgroundResource(R.drawable.opendoorno);
			textVaul.setText("开门权限过期");
			break;

		}
		// Cancelling the timeout keeps its failure message from overwriting the result shown here.
		finishtime.start();
		time.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quxiao:
			dismiss();
			break;
		// Each payment choice notifies the parent handler and restarts the 18 s timeout from the
		// beginning.
		case R.id.zfb_pay:
			parenthandler.sendEmptyMessage(1);
			time.start();
			break;
		case R.id.yhk_pay:
			parenthandler.sendEmptyMessage(2);
			time.start();
			break;
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// imageView1 is still set here, because dismiss cancels this timer before clearing it.
			animation.stop();
			imageView1.setBackgroundResource(R.drawable.opendoorno);
			finishtime.start();
			textVaul.setText("蓝牙连接失败，请重试");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCountfinish extends CountDownTimer {
		public TimeCountfinish(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// dismiss already cancels both timers; the two cancels after it repeat that.
			dismiss();
			time.cancel();
			finishtime.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

		}
	}
}
