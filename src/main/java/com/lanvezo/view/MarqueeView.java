package com.lanvezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Notice ticker: the notices it holds (its child views) take turns, each sliding up out of view
 * while the next slides in from below, every few seconds.
 */
public class MarqueeView extends ViewFlipper {
	/** 每条通知停留时间（毫秒） */
	private static final int INTERVAL = 3000;
	/** 滚动动画时长（毫秒） */
	private static final int ANIM_DURATION = 500;

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f);
		in.setDuration(ANIM_DURATION);
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f);
		out.setDuration(ANIM_DURATION);
		setInAnimation(in);
		setOutAnimation(out);
		setFlipInterval(INTERVAL);
		// ViewFlipper only flips while attached and visible, and skips a single child
		setAutoStart(true);
	}
}
