package com.mitevia.jzsq.framework.common;

import com.mitevia.jzsq.util.InformUtil;

/**
 * Tab page of bottom menu slot 3, the same shape as FirstActivity: its own picture type and the
 * notices of menu 3.
 */
public class ThirdActivity extends BaseTabActivity {

	private int typeId = 422;

	@Override
	protected String getActivityName() {
		return ThirdActivity.class.getSimpleName();
	}

	@Override
	protected void initData() {
		getUrlData(this, typeId);
		informUtil = new InformUtil(this, 3);
		informUtil.init_View();
	}

	@Override
	protected void onResume() {
		getUrlData(this, typeId);
		super.onResume();
	}
}
