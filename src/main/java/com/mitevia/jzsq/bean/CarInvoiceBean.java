/*
 * Holds one parking payment row for invoicing as mutable fields. It has the payment data (id,
 * type, amount, car, lot and times), a selection flag, and the issued invoice's title, link and
 * content. No value is checked or computed here. The class is not Serializable, so unlike CarBean
 * it cannot be put in an Intent extra as a Serializable.
 */
package com.mitevia.jzsq.bean;

/**
 * A parking payment that can get an electronic invoice, or an invoice already issued (title,
 * link to its PDF).
 */
public class CarInvoiceBean {
	// 记录id
	private int carId;
	// 1: 停车费, 2: 月卡续费
	private int payType;
	/**
	 * Amount as set. This class keeps no total, so any sum over the selected rows has to be built
	 * outside it from each row's getPayAmount.
	 */
	private double payAmount;
	private String payDate;
	private String carNum;
	private String cardNo;
	private String carParkingLot;
	private String carInDate;
	private String carOutDate;
	// 选中开票
	private boolean celect;
	/**
	 * Filled for an issued invoice. It is null for a payment that has no invoice, since no
	 * constructor or default sets it.
	 */
	private String title;
	private String link;
	private String content;
	/**
	 * State code stored as given. No values are defined or checked here, and it reads 0 until
	 * setState is called.
	 */
	private int state;
	private String errorMessage;
	private boolean isOut;
	private boolean isVisit;

	public int getCarId() {
		return carId;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public double getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCarParkingLot() {
		return carParkingLot;
	}

	public void setCarParkingLot(String carParkingLot) {
		this.carParkingLot = carParkingLot;
	}

	public String getCarInDate() {
		return carInDate;
	}

	public void setCarInDate(String carInDate) {
		this.carInDate = carInDate;
	}

	public String getCarOutDate() {
		return carOutDate;
	}

	public void setCarOutDate(String carOutDate) {
		this.carOutDate = carOutDate;
	}

	public boolean isCelect() {
		return celect;
	}

	public void setCelect(boolean celect) {
		this.celect = celect;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setIsOut(boolean isOut) {
		this.isOut = isOut;
	}

	public void setIsVisit(boolean isVisit) {
		this.isVisit = isVisit;
	}
}
