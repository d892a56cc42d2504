package com.mitevia.jzsq.framework.common;

import com.mitevia.jzsq.util.InformUtil;

/**
 * Tab page of bottom menu slot 2, the same shape as FirstActivity: its own picture type and the
 * notices of menu 2.
 */
public class SecondActivity extends BaseTabActivity {

	private int typeId = 421;

	@Override
	protected String getActivityName() {
		return SecondActivity.class.getSimpleName();
	}

	@Override
	protected void initData() {
		getUrlData(this, typeId);
		informUtil = new InformUtil(this, 2);
		informUtil.init_View();
	}

	@Override
	protected void onResume() {
		getUrlData(this, typeId);
		super.onResume();
	}
}
