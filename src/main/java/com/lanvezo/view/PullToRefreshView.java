/*
 * Moves all of its content by changing only the header's top margin: at minus the header height
 * (rest) the header is hidden above the top, at 0 or more it is fully shown, and at minus header
 * plus footer height the content has risen far enough to show the footer. onInterceptTouchEvent
 * takes a vertical move from the child only when isRefreshViewScroll agrees, which also records
 * the pull direction in mPullState. onTouchEvent then turns each move into a margin change,
 * updates the header or footer label, and on release either starts refreshing or snaps back to
 * rest. While either side is REFRESHING, touches get the default handling until the matching
 * complete method is called.
 */
package com.lanvezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Vertical layout that wraps one AdapterView or ScrollView. Pulling the content down past its top
 * shows the header and, once released far enough, asks the header listener to refresh; pulling
 * up past the bottom does the same with the footer. Without such a child there is nothing to
 * pull, and the view only keeps its header hidden.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * One numbering for the header's and footer's label states, kept apart from the two direction
	 * values below, which only go into mPullState.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;
	/** 拖动距离按此比例移动头部，手感更重 */
	private static final float DRAG_RATIO = 0.3f;

	private int mLastMotionY;
	private boolean mPullLock;
	private boolean mPullUpLock;
	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	/**
	 * Fixed at 50dp in init; these stored heights, not the measured ones, are the thresholds for
	 * both pulls.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/**
	 * Set only by isRefreshViewScroll and read by onTouchEvent; its initial value 0 equals
	 * PULL_UP_STATE.
	 */
	private int mPullState;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		mHeaderViewHeight = height;
		mFooterViewHeight = height;
		mHeaderProgressBar = new ProgressBar(getContext());
		mHeaderTextView = new TextView(getContext());
		mHeaderView = buildBar(mHeaderProgressBar, mHeaderTextView);
		mHeaderTextView.setText("下拉刷新");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// 头部放在最上面，用负的上边距藏起来
		params.topMargin = -mHeaderViewHeight;
		// Index 0 keeps the header above every other child, whether those are inflated after
		// construction or added from code.
		addView(mHeaderView, 0, params);
	}

	private View buildBar(ProgressBar progressBar, TextView textView) {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		// The spinner stays hidden until headerRefreshing or footerRefreshing shows it.
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		bar.addView(progressBar, new LayoutParams(size, size));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setPadding(size / 2, 0, 0, 0);
		bar.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initContentAdapterView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Children added from code after construction are looked up here.
		initContentAdapterView();
	}

	/**
	 * Finds the pulled child (the first AdapterView or ScrollView) and puts the footer after it.
	 */
	private void initContentAdapterView() {
		mAdapterView = null;
		mScrollView = null;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
				break;
			}
			if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
				break;
			}
		}
		// This runs from both onFinishInflate and onAttachedToWindow, and the null check keeps a
		// second footer from being added; appended last, the footer lies below the content and
		// comes into view only as the header margin drops.
		if ((mAdapterView != null || mScrollView != null) && mFooterView == null) {
			mFooterProgressBar = new ProgressBar(getContext());
			mFooterTextView = new TextView(getContext());
			mFooterView = buildBar(mFooterProgressBar, mFooterTextView);
			mFooterTextView.setText("上拉加载更多");
			addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw screen coordinates are used because this layout itself moves as the margin changes,
		// which would shift view-relative Y under a still finger.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastMotionY is not updated here, so deltaY is the whole travel since the finger
			// went down.
			int deltaY = y - mLastMotionY;
			if (isRefreshViewScroll(deltaY)) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((mAdapterView == null && mScrollView == null)
				|| mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return super.onTouchEvent(event);
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// Returning true for a down no child took keeps the rest of that gesture coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// The first move after an intercept still measures from the down position; after it
			// mLastMotionY follows each event, so later moves add only their own step.
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// Example with a 150 px header: a pull that brought the margin to 12 starts a
				// refresh, one that ended at -20 snaps back to -150.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// Example with 150 px header and footer: a margin of -300 or lower means the
				// content has risen by the footer's full height.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			return true;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Whether this move should be taken from the child: only when the child is at its top (pulling
	 * down) or at its bottom (pulling up), the direction is not locked and nothing is refreshing.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// A zero move gives no direction, so it is never taken.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || deltaY == 0) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0) {
				if (mPullLock) {
					return false;
				}
				View child = mAdapterView.getChildAt(0);
				if (child == null) {
					// An adapter view with no rows counts as being at its top, and at its bottom
					// below.
					mPullState = PULL_DOWN_STATE;
					return true;
				}
				// At the top means the first item is showing and its row has not scrolled up into
				// the top padding.
				if (mAdapterView.getFirstVisiblePosition() == 0
						&& child.getTop() >= mAdapterView.getPaddingTop()) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else {
				if (mPullUpLock) {
					return false;
				}
				// With no children the index is -1, and getChildAt then returns null, which the
				// next check handles.
				View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (lastChild == null) {
					mPullState = PULL_UP_STATE;
					return true;
				}
				if (lastChild.getBottom() <= mAdapterView.getHeight()
						&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		} else if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			if (deltaY > 0 && !mPullLock && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
			if (deltaY < 0 && !mPullUpLock
					&& (child == null || child.getMeasuredHeight() <= getHeight() + mScrollView.getScrollY())) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The state check keeps the label from being set again on every move past the threshold.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText("松开后刷新");
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && newTopMargin > -mHeaderViewHeight) {
			mHeaderTextView.setText("下拉刷新");
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Uses the same header margin as the header does: the footer shows once the margin has dropped
	 * by the footer's height below rest.
	 */
	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText("松开后加载");
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight) {
			mFooterTextView.setText("上拉加载更多");
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Moves the header (and with it everything below) by a part of the finger's travel, keeping
	 * the header from sliding further than its own height above its resting place.
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Example: from -150, a finger move of 20 px down gives -150 + 6 = -144.
		float newTopMargin = params.topMargin + deltaY * DRAG_RATIO;
		// Pulling down may not push the header below its top, nor pulling up above it
		if (deltaY > 0 && mPullState == PULL_UP_STATE
				&& Math.abs(params.topMargin) <= mHeaderViewHeight) {
			return params.topMargin;
		}
		if (deltaY < 0 && mPullState == PULL_DOWN_STATE
				&& Math.abs(params.topMargin) >= mHeaderViewHeight) {
			return params.topMargin;
		}
		// The float is cast back to int, which drops the fraction toward zero.
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	/** 头部刷新中 */
	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Margin 0 holds the header fully in view while refreshing; the state is set before the
		// listener runs, so pulls stay blocked until onHeaderRefreshComplete.
		setHeaderTopMargin(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText("正在刷新...");
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** 底部加载中 */
	private void footerRefreshing() {
		mFooterState = REFRESHING;
		int top = mHeaderViewHeight + mFooterViewHeight;
		// Holds the content raised so the footer stays in view while loading.
		setHeaderTopMargin(-top);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText("正在加载...");
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		return params.topMargin;
	}

	/** 下拉刷新完成，收起头部 */
	public void onHeaderRefreshComplete() {
		// Back to rest, which hides the header and also the footer.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderTextView.setText("下拉刷新");
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	/** 上拉加载完成，收起底部 */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		// The footer and its widgets exist only after a pullable child was found, unlike the
		// header built in init.
		if (mFooterView != null) {
			mFooterTextView.setText("上拉加载更多");
			mFooterProgressBar.setVisibility(View.GONE);
		}
		mFooterState = PULL_TO_REFRESH;
	}

	/** 禁止下拉刷新 */
	public void lockPullDownRefresh() {
		// Nothing in this class sets it back to false.
		mPullLock = true;
	}

	/** 禁止上拉加载 */
	public void lockPullUpRefresh() {
		mPullUpLock = true;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}
}
