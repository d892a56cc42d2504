/*
 * Stand-in for the WeChat open SDK's WXLaunchMiniProgram: the request that opens a WeChat mini
 * program (used here for mini-program payment).
 */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXLaunchMiniProgram {
	private WXLaunchMiniProgram() {
	}

	public static class Req extends BaseReq {
		public static final int MINIPROGRAM_TYPE_RELEASE = 0;
		/** Older spelling of MINIPROGRAM_TYPE_RELEASE, kept because the code uses both. */
		public static final int MINIPTOGRAM_TYPE_RELEASE = MINIPROGRAM_TYPE_RELEASE;

		/** Original id of the mini program. */
		public String userName;
		/** Page path to open, with its query. */
		public String path;
		public int miniprogramType = MINIPROGRAM_TYPE_RELEASE;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM;
		}
	}
}
