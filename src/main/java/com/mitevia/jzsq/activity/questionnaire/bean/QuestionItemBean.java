package com.mitevia.jzsq.activity.questionnaire.bean;

/**
 * One option of a choice question, read by Gson as part of QuestionBean.
 */
public class QuestionItemBean implements java.io.Serializable {
	private int ItemID;
	private String ItemName;
	private String ItemContent;

	public int getItemID() {
		return ItemID;
	}

	public void setItemID(int itemID) {
		ItemID = itemID;
	}

	public String getItemName() {
		return ItemName;
	}

	public void setItemName(String itemName) {
		ItemName = itemName;
	}

	public String getItemContent() {
		return ItemContent;
	}

	public void setItemContent(String itemContent) {
		ItemContent = itemContent;
	}
}
