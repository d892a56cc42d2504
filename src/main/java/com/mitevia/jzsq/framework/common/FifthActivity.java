package com.mitevia.jzsq.framework.common;

import com.mitevia.jzsq.util.InformUtil;

/**
 * Tab page of bottom menu slot 5, the same shape as FirstActivity: its own picture type and the
 * notices of menu 5.
 */
public class FifthActivity extends BaseTabActivity {

	private int typeId = 424;

	@Override
	protected String getActivityName() {
		return FifthActivity.class.getSimpleName();
	}

	@Override
	protected void initData() {
		getUrlData(this, typeId);
		informUtil = new InformUtil(this, 5);
		informUtil.init_View();
	}

	@Override
	protected void onResume() {
		getUrlData(this, typeId);
		super.onResume();
	}
}
