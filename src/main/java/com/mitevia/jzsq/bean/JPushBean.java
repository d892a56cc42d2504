package com.mitevia.jzsq.bean;

/**
 * Extras of a push message, read by Gson: MType 1 = news (MValue its id), 2 = questionnaire
 * (MValue its id).
 */
public class JPushBean {
	private String MType;
	private String MValue;

	public String getMType() {
		return MType;
	}

	public String getMValue() {
		return MValue;
	}
}
