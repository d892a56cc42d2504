/*
 * Holds one house listing as plain fields: id, rent-or-sale flag, recommendation, picture,
 * location, type and size, descriptive texts, contact number, rent terms and prices. The same
 * class serves rent and sale listings, with houseRentInfo telling which. Nothing is checked or
 * computed, so a field that was never set reads null, 0 or false.
 */
package com.mitevia.jzsq.bean;

/**
 * A house to rent or for sale. For sale listings rentPrice holds the unit price.
 */
public class HouseBean {
	private int houseId;
	// true: 出租, false: 出售
	private boolean houseRentInfo;
	private boolean recommend;
	/**
	 * pictureId and pictureUrl are independent: setting one does not clear the other, so a caller
	 * reading both must decide which one applies.
	 */
	private int pictureId;
	private String pictureUrl;
	private String communityName;
	private String areaName;
	private String houseAddr;
	private int houseType;
	/**
	 * Area is an int and no unit is kept. A fractional size must be rounded or cut down before it
	 * is passed to setHouseArea.
	 */
	private int houseArea;
	/**
	 * Floor, decoration, direction and year are free text kept as given. houseYear is a String, so
	 * no date arithmetic is done on it here.
	 */
	private String houseFloor;
	private String houseDecoration;
	private String houseDirection;
	private String houseYear;
	private String houseDescribe;
	private String phoneNumber;
	private String rentWay;
	private String depositType;
	/**
	 * Both prices are ints with no currency or unit kept, so a value with a fractional part, such
	 * as 12345.6, has to be rounded before it is set. Nothing checks that totalPrice agrees with
	 * rentPrice times houseArea.
	 */
	private int rentPrice;
	private int totalPrice;

	public int getHouseId() {
		return houseId;
	}

	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}

	public boolean isHouseRentInfo() {
		return houseRentInfo;
	}

	public void setHouseRentInfo(boolean houseRentInfo) {
		this.houseRentInfo = houseRentInfo;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	public int getPictureId() {
		return pictureId;
	}

	public void setPictureId(int pictureId) {
		this.pictureId = pictureId;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getHouseAddr() {
		return houseAddr;
	}

	public void setHouseAddr(String houseAddr) {
		this.houseAddr = houseAddr;
	}

	public int getHouseType() {
		return houseType;
	}

	public void setHouseType(int houseType) {
		this.houseType = houseType;
	}

	public int getHouseArea() {
		return houseArea;
	}

	public void setHouseArea(int houseArea) {
		this.houseArea = houseArea;
	}

	public String getHouseFloor() {
		return houseFloor;
	}

	public void setHouseFloor(String houseFloor) {
		this.houseFloor = houseFloor;
	}

	public String getHouseDecoration() {
		return houseDecoration;
	}

	public void setHouseDecoration(String houseDecoration) {
		this.houseDecoration = houseDecoration;
	}

	public String getHouseDirection() {
		return houseDirection;
	}

	public void setHouseDirection(String houseDirection) {
		this.houseDirection = houseDirection;
	}

	public String getHouseYear() {
		return houseYear;
	}

	public void setHouseYear(String houseYear) {
		this.houseYear = houseYear;
	}

	public String getHouseDescribe() {
		return houseDescribe;
	}

	public void setHouseDescribe(String houseDescribe) {
		this.houseDescribe = houseDescribe;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getRentWay() {
		return rentWay;
	}

	public void setRentWay(String rentWay) {
		this.rentWay = rentWay;
	}

	public String getDepositType() {
		return depositType;
	}

	public void setDepositType(String depositType) {
		this.depositType = depositType;
	}

	public int getRentPrice() {
		return rentPrice;
	}

	public void setRentPrice(int rentPrice) {
		this.rentPrice = rentPrice;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}
}
