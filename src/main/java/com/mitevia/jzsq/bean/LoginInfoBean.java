/*
 * Carries account data for a user on top of whatever BaseBean declares: identity and contact text,
 * the user token, company and community ids, a title, four signaling settings and three flags.
 * Each private field is reached only through a getter and setter that store or return the value
 * unchanged. StaticBean declares static fields with many of the same names, such as UserToken,
 * ClientCode, EKey and SignalingServer.
 */
package com.mitevia.jzsq.bean;

import com.mitevia.requestmanger.bean.BaseBean;

public class LoginInfoBean extends BaseBean {
	private String ClientCode;
	private String CustomerName;
	private String EKey;
	private String PeopleType;
	private String PeopleID;
	private String PhoneNum;
	private String HeadPortrait;
	// 用户标识
	private String UserId;
	// 用户身份令牌
	private String UserToken;
	/**
	 * The boolean getters keep the field's Is prefix after the is, giving isIsCompanyMember and
	 * isIsNewCustomer; both flags start false.
	 */
	private boolean IsCompanyMember;
	private boolean IsNewCustomer;
	/**
	 * Both ids are int, so an unset bean reports 0 for the company and the community, not null.
	 */
	private int PropertyCompanyID;
	private int CommunityID;
	/**
	 * The four signaling strings are independent fields; nothing here requires them to be set
	 * together, and each stays null until its setter runs.
	 */
	private String SignalingIce;
	private String SignalingPassword;
	private String SignalingServer;
	private String SignalingUserName;
	private String Title;
	// 判断用户是否存在
	private boolean IsHasCustomerTemp = true;
    
	public String getUserToken() {
		return UserToken;
	}
	public void setUserToken(String userToken) {
		UserToken = userToken;
	}
	public String getHeadPortrait() {
		return HeadPortrait;
	}
	public void setHeadPortrait(String headPortrait) {
		HeadPortrait = headPortrait;
	}
	public String getClientCode() {
		return ClientCode;
	}
	public void setClientCode(String clientCode) {
		ClientCode = clientCode;
	}
	public String getCustomerName() {
		return CustomerName;
	}
	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}
	public String getEKey() {
		return EKey;
	}
	public void setEKey(String eKey) {
		EKey = eKey;
	}
	public String getPeopleType() {
		return PeopleType;
	}
	public void setPeopleType(String peopleType) {
		PeopleType = peopleType;
	}
	public String getPeopleID() {
		return PeopleID;
	}
	public void setPeopleID(String peopleID) {
		PeopleID = peopleID;
	}
	public boolean isIsCompanyMember() {
		return IsCompanyMember;
	}
	public void setIsCompanyMember(boolean isCompanyMember) {
		IsCompanyMember = isCompanyMember;
	}
	public boolean isIsNewCustomer() {
		return IsNewCustomer;
	}
	public void setIsNewCustomer(boolean isNewCustomer) {
		IsNewCustomer = isNewCustomer;
	}
	public String getPhoneNum() {
		return PhoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		PhoneNum = phoneNum;
	}
	public int getPropertyCompanyID() {
		return PropertyCompanyID;
	}
	public void setPropertyCompanyID(int propertyCompanyID) {
		PropertyCompanyID = propertyCompanyID;
	}
	public int getCommunityID() {
		return CommunityID;
	}
	public void setCommunityID(int communityID) {
		CommunityID = communityID;
	}
	public String getSignalingIce() {
		return SignalingIce;
	}
	public void setSignalingIce(String signalingIce) {
		SignalingIce = signalingIce;
	}
	public String getSignalingPassword() {
		return SignalingPassword;
	}
	public void setSignalingPassword(String signalingPassword) {
		SignalingPassword = signalingPassword;
	}
	public String getSignalingServer() {
		return SignalingServer;
	}
	public void setSignalingServer(String signalingServer) {
		SignalingServer = signalingServer;
	}
	public String getSignalingUserName() {
		return SignalingUserName;
	}
	public void setSignalingUserName(String signalingUserName) {
		SignalingUserName = signalingUserName;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	/**
	 * The accessors for IsHasCustomerTemp drop the Is prefix, unlike isIsCompanyMember and
	 * isIsNewCustomer.
	 */
	public boolean isHasCustomerTemp() {
		return IsHasCustomerTemp;
	}
	public void setHasCustomerTemp(boolean isHasCustomerTemp) {
		IsHasCustomerTemp = isHasCustomerTemp;
	}
}
