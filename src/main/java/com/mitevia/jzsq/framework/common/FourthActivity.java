package com.mitevia.jzsq.framework.common;

import com.mitevia.jzsq.util.InformUtil;

/**
 * Tab page of bottom menu slot 4, the same shape as FirstActivity: its own picture type and the
 * notices of menu 4.
 */
public class FourthActivity extends BaseTabActivity {

	private int typeId = 423;

	@Override
	protected String getActivityName() {
		return FourthActivity.class.getSimpleName();
	}

	@Override
	protected void initData() {
		getUrlData(this, typeId);
		informUtil = new InformUtil(this, 4);
		informUtil.init_View();
	}

	@Override
	protected void onResume() {
		getUrlData(this, typeId);
		super.onResume();
	}
}
