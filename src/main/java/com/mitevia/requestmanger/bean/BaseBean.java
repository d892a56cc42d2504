package com.mitevia.requestmanger.bean;

/**
 * Common part of every web service reply: IsSuccess and ErrorMessage, read by Gson.
 */
public class BaseBean {
	private String IsSuccess;
	private String ErrorMessage;

	public boolean isSuccess() {
		return "true".equalsIgnoreCase(IsSuccess);
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}
}
