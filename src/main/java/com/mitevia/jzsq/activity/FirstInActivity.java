/*
 * Shows a swipeable run of full-screen images: one plain View per drawable in pictureArray, all
 * handed to MyPagerAdapter on the ViewPager. Only the last page responds to a tap. Tapping it
 * opens TabMainActivity and finishes this screen, so Back does not return here.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mitevia.jzsq.adapter.MyPagerAdapter;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

public class FirstInActivity extends FragmentActivity {
	/** 图片资源ID集合 */
	private int[] pictureArray = { R.drawable.jz_1 };
	/** 滑动视图layout */
	private List<View> viewList;
	/** PagerAdapter */
	private MyPagerAdapter mPagerAdapter;
	/** ViewPager控件 */
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because the framework
		// rejects window feature requests once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_pager_main);
		mViewPager = (ViewPager) findViewById(R.id.page);
		viewList = new ArrayList<View>();
		for (int i = 0; i < pictureArray.length; i++) {
			View view = new View(getApplicationContext());
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setBackgroundResource(pictureArray[i]);
			// With one drawable, index 0 is also the last index, so the single page shown is the
			// clickable one.
			if (i == pictureArray.length - 1) {
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FirstInActivity.this,
								TabMainActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
			viewList.add(view);
		}
		mPagerAdapter = new MyPagerAdapter(viewList);
		mViewPager.setAdapter(mPagerAdapter);
	}

}
