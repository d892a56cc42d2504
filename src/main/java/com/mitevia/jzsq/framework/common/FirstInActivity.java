/*
 * Guide screen that fills a ViewPager with one full-screen ImageView per drawable in pictureArray.
 * Tapping the last image opens TabMainActivity and finishes this activity. With the single
 * drawable listed here, the only page is also the one that leads on.
 */
package com.mitevia.jzsq.framework.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.MyPagerAdapter;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

public class FirstInActivity extends BaseActivity {

	private ViewPager mViewPager;// 页卡内容

	private MyPagerAdapter mPagerAdapter;

	private List<View> viewList;

	// 图片资源ID
	private int[] pictureArray = { R.drawable.jz_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setUpViewAndData() {

		setContentView(R.layout.activity_view_pager_main);

		mViewPager = (ViewPager) findViewById(R.id.page);

		viewList = new ArrayList<View>();

		for (int i = 0; i < pictureArray.length; i++) {
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setImageResource(pictureArray[i]);
			// Only the last page gets a click listener; with a one-entry array that is index 0.
			if (i == pictureArray.length - 1) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(FirstInActivity.this, TabMainActivity.class);

						startActivity(intent);

						// Finishing removes the guide from the back stack, so Back from the tab
						// screen does not return here.
						finish();

					}
				});
			}

			viewList.add(imageView);
		}

		mPagerAdapter = new MyPagerAdapter(viewList);

		mViewPager.setAdapter(mPagerAdapter);

	}
}
