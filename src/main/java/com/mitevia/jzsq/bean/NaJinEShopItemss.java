/*
 * Wraps a result: a success flag, an error message and the list of NaJinEShopItems groups.
 * IsSuccess starts false, so getSuccess returns false until setSuccess is called.
 */
package com.mitevia.jzsq.bean;

import java.util.List;

public class NaJinEShopItemss {
	private boolean IsSuccess;
	private String ErrorMessage;
	private List<NaJinEShopItems> List;
	
	public void setSuccess(boolean IsSuccess) {
		this.IsSuccess = IsSuccess;
	}
	public boolean getSuccess() {
		return this.IsSuccess;
	}
	
	public void setErrorMessage(String ErrorMessage) {
		this.ErrorMessage = ErrorMessage;
	}
	public String getErrorMessage() {
		return this.ErrorMessage;
	}
	
	public void setList(List<NaJinEShopItems> List) {
		this.List = List;
	}
	public List<NaJinEShopItems> getList() {
		return this.List;
	}
}
