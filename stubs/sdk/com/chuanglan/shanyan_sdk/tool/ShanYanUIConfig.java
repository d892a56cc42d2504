/*
 * Stand-in for the Shanyan one-key login SDK's ShanYanUIConfig: the look of the one-key login page,
 * built with ShanYanUIConfig.Builder and handed to OneKeyLoginManager.setAuthThemeConfig.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;

public class ShanYanUIConfig {
	private final boolean dialogTheme;
	private final int dialogWidth;
	private final int dialogHeight;
	private final int dialogOffsetX;
	private final int dialogOffsetY;
	private final boolean dialogBottom;
	private final Drawable authBgImg;
	private final Drawable logoImg;
	private final String navText;
	private final String logBtnText;
	private final String privacyName;
	private final String privacyUrl;

	private ShanYanUIConfig(Builder b) {
		dialogTheme = b.dialogTheme;
		dialogWidth = b.dialogWidth;
		dialogHeight = b.dialogHeight;
		dialogOffsetX = b.dialogOffsetX;
		dialogOffsetY = b.dialogOffsetY;
		dialogBottom = b.dialogBottom;
		authBgImg = b.authBgImg;
		logoImg = b.logoImg;
		navText = b.navText;
		logBtnText = b.logBtnText;
		privacyName = b.privacyName;
		privacyUrl = b.privacyUrl;
	}

	@Override
	public String toString() {
		return "ShanYanUIConfig{dialog=" + dialogTheme + " " + dialogWidth + "x" + dialogHeight + "@" + dialogOffsetX
				+ "," + dialogOffsetY + (dialogBottom ? " bottom" : "") + ", bg=" + (authBgImg != null) + ", logo="
				+ (logoImg != null) + ", nav=" + navText + ", button=" + logBtnText + ", privacy=" + privacyName + " "
				+ privacyUrl + "}";
	}

	public static class Builder {
		private boolean dialogTheme;
		private int dialogWidth;
		private int dialogHeight;
		private int dialogOffsetX;
		private int dialogOffsetY;
		private boolean dialogBottom;
		private Drawable authBgImg;
		private Drawable logoImg;
		private String navText;
		private String logBtnText;
		private String privacyName;
		private String privacyUrl;

		/** Shows the login page as a dialog of the given size (dp) and offset, or at the bottom. */
		public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) {
			dialogTheme = isDialog;
			dialogWidth = width;
			dialogHeight = height;
			dialogOffsetX = offsetX;
			dialogOffsetY = offsetY;
			dialogBottom = isBottom;
			return this;
		}

		public Builder setAuthBGImgPath(Drawable background) {
			authBgImg = background;
			return this;
		}

		public Builder setLogoImgPath(Drawable logo) {
			logoImg = logo;
			return this;
		}

		public Builder setNavText(String text) {
			navText = text;
			return this;
		}

		public Builder setLogBtnText(String text) {
			logBtnText = text;
			return this;
		}

		/** The app's own privacy agreement shown beside the carrier's. */
		public Builder setAppPrivacyOne(String name, String url) {
			privacyName = name;
			privacyUrl = url;
			return this;
		}

		public ShanYanUIConfig build() {
			return new ShanYanUIConfig(this);
		}
	}
}
