/*
 * Holds one house of a client code. The capitalised field names match the JSON keys that Gson
 * reads by default, so renaming a field breaks parsing, even though the setters also allow the
 * bean to be filled by hand.
 */
package com.mitevia.jzsq.bean;

/**
 * A house of a client code (GetHousesByClientCode), also read by Gson as part of ClientCodeBean.
 */
public class ShowRoomBean {
	private String ID;
	private String Number;
	/**
	 * Both house numbers are kept side by side, and neither is derived from the other.
	 */
	private String SimpleHouseNumber;
	private String BuildName;
	private String CommunityName;

	public void setID(String id) {
		ID = id;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		Number = number;
	}

	public String getSimpleHouseNumber() {
		return SimpleHouseNumber;
	}

	public void setSimpleHouseNumber(String simpleHouseNumber) {
		SimpleHouseNumber = simpleHouseNumber;
	}

	public String getBuildName() {
		return BuildName;
	}

	public void setBuildName(String buildName) {
		BuildName = buildName;
	}

	public String getCommunityName() {
		return CommunityName;
	}

	public void setCommunityName(String communityName) {
		CommunityName = communityName;
	}
}
