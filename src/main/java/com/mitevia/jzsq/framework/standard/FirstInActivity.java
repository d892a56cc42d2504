/*
 * Guide screen that chooses its images by package name, three drawables for two named packages and
 * one otherwise. It shows one ImageView per drawable in a ViewPager. Tapping the last image opens
 * TabMainActivity and ends the guide.
 */
package com.mitevia.jzsq.framework.standard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.MyPagerAdapter;
import com.mitevia.jzsq.util.CommonUtils;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

public class FirstInActivity extends BaseActivity {

	private ViewPager mViewPager;// 页卡内容

	private MyPagerAdapter mPagerAdapter;

	private List<View> viewList;

	// 图片资源ID
	private int[] pictureArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setUpViewAndData() {

		setContentView(R.layout.activity_view_pager_main);

		if (CommonUtils.pageNameBl(this, "com.mitevia.polypass") || CommonUtils.pageNameBl(this, "com.mitevia.shangkun")) {
			// 图片资源ID
			pictureArray = new int[] { R.drawable.jz_1, R.drawable.jz_2, R.drawable.jz_3 };
		} else {
			// 图片资源ID
			pictureArray = new int[] { R.drawable.jz_2 };
		}

		mViewPager = (ViewPager) findViewById(R.id.page);

		viewList = new ArrayList<View>();

		for (int i = 0; i < pictureArray.length; i++) {

			ImageView imageView = new ImageView(getApplicationContext());
			// Images fill the width and take the drawable's own height.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setImageResource(pictureArray[i]);

			// Only the last page leads on, e.g. index 2 of three images, or index 0 when only one
			// image is used.
			if (i == pictureArray.length - 1) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(FirstInActivity.this, TabMainActivity.class);

						startActivity(intent);

						// Finishing keeps Back on the tab screen from returning to the guide.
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
