/*
 * Draws and drives an on/off switch in one view. Touch handling updates the shared fields
 * isChecked, isSliding, downX and slideX, then calls invalidate; onDraw reads those same fields to
 * place the knob and pick the track colour. User gestures go through changeState, which notifies
 * the listener only when the state really changes.
 */
package com.lanvezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn in code: a rounded track with a round knob. A tap, or sliding the knob
 * past the middle, flips it and tells the listener; setChecked only changes the state.
 */
public class SlipButton extends View {
	private static final int COLOR_ON = Color.parseColor("#4CD964");
	private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

	private boolean isChecked = false;
	/** 手指按下后是否在拖动滑块 */
	private boolean isSliding = false;
	/**
	 * X of the ACTION_DOWN; the drag becomes a slide only once the finger moves more than
	 * touchSlop away from it.
	 */
	private float downX;
	/** 拖动时滑块中心的横坐标 */
	private float slideX;
	/**
	 * Handed back to the listener with each change so that one listener can tell several switches
	 * apart.
	 */
	private String strName = "";
	private OnChangedListener mChangedListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	/**
	 * Movement threshold of 4dp, worked out in each constructor because dp needs the view's
	 * resources.
	 */
	private final int touchSlop;

	/** 开关状态变化监听 */
	public interface OnChangedListener {
		public void OnChanged(String strName, boolean CheckState);
	}

	public SlipButton(Context context) {
		super(context);
		touchSlop = (int) dp(4);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = (int) dp(4);
	}

	/**
	 * Converts dp to pixels for the current screen density, e.g. 4dp is 8px on a density-2 screen.
	 */
	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the 50x30dp default unless the parent's measure spec forces or caps
		// the size.
		int width = resolveSize((int) dp(50), widthMeasureSpec);
		int height = resolveSize((int) dp(30), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2;
		float margin = dp(2);
		float knobRadius = radius - margin;
		// The knob centre can travel from radius to width minus radius. For example, at 100x60px
		// the radius is 30, so the knob runs from 30 to 70.
		float minX = radius;
		float maxX = width - radius;
		float knobX;
		if (isSliding) {
			// A finger beyond either end is clamped, so the knob never leaves the track.
			knobX = Math.max(minX, Math.min(maxX, slideX));
		} else {
			knobX = isChecked ? maxX : minX;
		}
		// While sliding, the colour follows the knob's position (green past the middle, 50px in
		// the example) instead of the stored state.
		boolean showOn = isSliding ? knobX > width / 2 : isChecked;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(showOn ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(knobX, radius, knobRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			slideX = event.getX();
			isSliding = false;
			// Keeps parents such as ViewPagerScrollView from taking over the gesture while the
			// switch is being dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Once a move passes touchSlop, every later move counts as sliding, even if the finger
			// comes back near downX.
			if (isSliding || Math.abs(event.getX() - downX) > touchSlop) {
				isSliding = true;
				slideX = event.getX();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (isSliding) {
				isSliding = false;
				// 滑过中线即切换
				changeState(event.getX() > getWidth() / 2f);
			} else {
				// Without a slide, the touch counts as a tap, and performClick flips the state.
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture changes nothing; the redraw snaps the knob back to the stored
			// state.
			isSliding = false;
			invalidate();
			return true;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/** A tap (or a click from code) flips the switch. */
	@Override
	public boolean performClick() {
		changeState(!isChecked);
		return super.performClick();
	}

	private void changeState(boolean newState) {
		if (newState != isChecked) {
			isChecked = newState;
			if (mChangedListener != null) {
				mChangedListener.OnChanged(strName, isChecked);
			}
		}
		// Redraws even without a change, so a released slide snaps to the end that matches the
		// state.
		invalidate();
	}

	public void SetOnChangedListener(String name, OnChangedListener listener) {
		strName = name;
		mChangedListener = listener;
	}

	/**
	 * Sets the state without calling the listener, for filling in saved values.
	 */
	public void setChecked(boolean checked) {
		isChecked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return isChecked;
	}
}
