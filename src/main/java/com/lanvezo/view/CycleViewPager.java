package com.lanvezo.view;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mitevia.jzsq.bean.ADInfo;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner fragment: a ViewPager over picture views with one indicator dot per picture, optionally
 * looping and turning by itself.
 * <p>
 * For a looping pager the caller pads the views: a copy of the last picture first and a copy of
 * the first picture last (pictures A B C give views C A B C A), while the ADInfo list is not
 * padded. When one of the copies is reached, the pager jumps silently to the real page.
 */
public class CycleViewPager extends Fragment {
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ImageView[] indicators = new ImageView[0];
	private LinearLayout indicatorLayout;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private ImageCycleViewListener mImageCycleViewListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 自动轮播间隔（毫秒） */
	private int time = 5000;
	/** 当前页（含首尾补位页的下标） */
	private int currentPosition = 0;
	/** 用户正在拖动时不自动翻页 */
	private boolean isScrolling = false;
	private boolean isCycle = false;
	private boolean isWheel = false;
	/** 上次手动翻页结束的时间 */
	private long releaseTime = 0;

	/** 图片点击回调 */
	public interface ImageCycleViewListener {
		/**
		 * @param info 被点击图片的广告信息
		 * @param position 广告序号（从0开始）
		 * @param imageView 被点击的图片
		 */
		public void onImageClick(ADInfo info, int position, View imageView);
	}

	private final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (getActivity() == null || getActivity().isFinishing() || !isWheel
					|| imageViews.size() < 2) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			// A page the user just turned by hand stays for a full interval
			if (!isScrolling && now - releaseTime > time - 500) {
				int next = currentPosition + 1;
				if (next >= imageViews.size()) {
					next = 0;
				}
				viewPager.setCurrentItem(next, true);
			}
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(inflater.getContext());
		viewPager = new ViewPager(inflater.getContext());
		viewPager.setId(View.generateViewId());
		layout.addView(viewPager, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(inflater.getContext());
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				inflater.getContext().getResources().getDisplayMetrics());
		indicatorLayout.setPadding(padding, padding, padding, padding);
		// 指示器默认在右下角
		layout.addView(indicatorLayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
		viewPager.addOnPageChangeListener(new PageChangeListener());
		return layout;
	}

	/**
	 * Must be called before setData: tells whether the views are padded for looping.
	 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	/**
	 * Shows the views; a click on one reports its ADInfo to the listener.
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		if (views == null || views.size() == 0) {
			viewPager.setAdapter(null);
			indicatorLayout.removeAllViews();
			indicators = new ImageView[0];
			return;
		}
		imageViews.addAll(views);
		// One dot per picture: the two padding views of a looping pager get none
		int count = isCycle ? imageViews.size() - 2 : imageViews.size();
		if (count < 0) {
			count = 0;
		}
		indicators = new ImageView[count];
		indicatorLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < count; i++) {
			View view = inflater.inflate(R.layout.jz_view_cycle_viewpager_indicator, null);
			indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
			indicatorLayout.addView(view);
		}
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(0);
	}

	/** 是否自动轮播 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	/** 自动轮播间隔（毫秒） */
	public void setTime(int time) {
		this.time = time;
	}

	/** 指示器居中显示 */
	public void setIndicatorCenter() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicatorLayout.setLayoutParams(params);
	}

	private void setIndicator(int selectedPosition) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(R.drawable.page_indicator);
		}
		if (selectedPosition >= 0 && selectedPosition < indicators.length) {
			indicators[selectedPosition].setBackgroundResource(R.drawable.page_indicator_focused);
		}
	}

	/** 页下标换成广告序号：循环时去掉首尾补位 */
	private int toInfoIndex(int position) {
		if (!isCycle) {
			return position;
		}
		int last = imageViews.size() - 1;
		if (position == 0) {
			return last - 2;
		}
		if (position == last) {
			return 0;
		}
		return position - 1;
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			int max = imageViews.size() - 1;
			currentPosition = position;
			if (isCycle) {
				// The padding copies stand for the real last / first page
				if (position == 0) {
					currentPosition = max - 1;
				} else if (position == max) {
					currentPosition = 1;
				}
			}
			setIndicator(toInfoIndex(position));
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isScrolling = true;
				return;
			}
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				releaseTime = SystemClock.uptimeMillis();
				// Jump from a padding copy to the real page without animation
				if (viewPager.getCurrentItem() != currentPosition) {
					viewPager.setCurrentItem(currentPosition, false);
				}
			}
			isScrolling = false;
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final ImageView imageView = imageViews.get(position);
			// A view kept by the caller may still sit in an earlier pager
			if (imageView.getParent() instanceof ViewGroup) {
				((ViewGroup) imageView.getParent()).removeView(imageView);
			}
			if (mImageCycleViewListener != null) {
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = toInfoIndex(position);
						if (infos != null && index >= 0 && index < infos.size()) {
							mImageCycleViewListener.onImageClick(infos.get(index), index, v);
						}
					}
				});
			}
			container.addView(imageView);
			return imageView;
		}
	}
}
