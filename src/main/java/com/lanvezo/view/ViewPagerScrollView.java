/*
 * Decides per gesture whether a drag scrolls this view or goes to its children.
 * onInterceptTouchEvent resets its running totals on each ACTION_DOWN and then adds up every move,
 * so the decision rests on the whole drag so far.
 */
package com.lanvezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves mostly-sideways drags to its children, so a ViewPager inside it can
 * still be swiped. Scroll changes are reported to a ScrollViewListener.
 */
public class ViewPagerScrollView extends ScrollView {
	/**
	 * Total horizontal and vertical distance since the last ACTION_DOWN, plus the last touch
	 * point.
	 */
	private float xDistance, yDistance, xLast, yLast;
	private ScrollViewListener scrollViewListener;

	/** 滚动监听 */
	public interface ScrollViewListener {
		void onScrollChanged(ViewPagerScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public ViewPagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			// Reported after super, so the listener sees the position that is already applied.
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Absolute steps are added, so back-and-forth motion counts too. For example, 10px
			// right then 3px down gives x=10, y=3, and the children keep the move.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			// 横向滑动为主时交给子控件（如ViewPager）
			if (xDistance > yDistance) {
				return false;
			}
			break;
		default:
			break;
		}
		// Vertical-leaning moves fall back to ScrollView's own test for whether to start
		// scrolling.
		return super.onInterceptTouchEvent(ev);
	}
}
