package com.mitevia.jzsq.bean;

/**
 * One entry of a NaJinEShopItems group, read by Gson.
 */
public class NaJinEShopItem {
	private String Name;
	private String LogoUrl;
	private String Url;

	public String getName() {
		return Name;
	}

	public String getLogoUrl() {
		return LogoUrl;
	}

	public String getUrl() {
		return Url;
	}
}
