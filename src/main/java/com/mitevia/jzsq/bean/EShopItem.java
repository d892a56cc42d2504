/*
 * Describes one external link shown in the app: its home URL, name, logo and an int flag for
 * whether other payment is allowed. Setters store values unchanged. IsAllowOtherPay is an int
 * rather than a boolean, so it reads 0 until set.
 */
package com.mitevia.jzsq.bean;

public class EShopItem {
	/**
	 * app外链地址 
	 */
	private String EShopHomeUrl;
	/**
	 * 外链名称
	 */
	private String EShopName;
	/**
	 * 外链Logo
	 */
	private String EShopLogo;
	/**
	 * 是否允许三方支付
	 */
	private int IsAllowOtherPay;
	
	public void setEShopHomeUrl(String eShopHomeUrl) {
		EShopHomeUrl = eShopHomeUrl;
	}
	public String getEShopHomeUrl() {
		return EShopHomeUrl;
	}
	public void setEShopName(String eShopName) {
		EShopName = eShopName;
	}
	public String getEShopName() {
		return EShopName;
	}
	public void setEShopLogo(String eShopLogo) {
		EShopLogo = eShopLogo;
	}
	public String getEShopLogo() {
		return EShopLogo;
	}

	public void setIsAllowOtherPay(int isAllowOtherPay) {
		IsAllowOtherPay = isAllowOtherPay;
	}

	public int getIsAllowOtherPay() {
		return IsAllowOtherPay;
	}
}
