/*
 * With Gson's default naming, the private fields are filled straight from the JSON keys of the
 * same name: FullName, PhoneNumber, CommunityName and IsCompanyMember. Renaming a field therefore
 * breaks the mapping, and there are no setters.
 */
package com.mitevia.jzsq.bean;

import com.mitevia.requestmanger.bean.BaseBean;

/**
 * Reply of GetOwnerInfo, read by Gson.
 */
public class OwnerInfoBean extends BaseBean {
	private String FullName;
	private String PhoneNumber;
	private String CommunityName;
	private boolean IsCompanyMember;

	public String getFullName() {
		return FullName;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public String getCommunityName() {
		return CommunityName;
	}

	public boolean isIsCompanyMember() {
		return IsCompanyMember;
	}
}
