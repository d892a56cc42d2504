/*
 * Wraps a result carrying a success flag, an error message, a list of EShopItem entries and a list
 * of forbidden URL strings. Accessor names differ from the fields: setList and getList reach
 * EShopList, and setSuccess and getSuccess reach IsSuccess.
 */
package com.mitevia.jzsq.bean;

import java.util.List;

public class EShopItems{
	/**
	 * 是否成功
	 */
	private boolean IsSuccess;
	private String ErrorMessage;
	private List<EShopItem> EShopList;
	private List<String> ForbidUrls;
	
	public void setSuccess(boolean success) {
		IsSuccess = success;
	}
	
	public boolean getSuccess() {
		return IsSuccess;
	}
	
	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}
	
	public String getErrorMessage() {
		return ErrorMessage;
	}
	
	public void setList(List<EShopItem> list) {
		EShopList = list;
	}
	
	public List<EShopItem> getList() {
		return EShopList;
	}

	public void setForbidUrls(List<String> forbidUrls) {
		ForbidUrls = forbidUrls;
	}

	public List<String> getForbidUrls() {
		return ForbidUrls;
	}
}
