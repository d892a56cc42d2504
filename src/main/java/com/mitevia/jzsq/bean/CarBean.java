/*
 * Holds one car record as plain fields. One class stands for a bound car, a month card and a
 * parking fee, so each use fills only its own fields and the rest stay null, 0 or false. It is
 * Serializable so that a whole instance can be passed in an Intent extra. Nothing here checks or
 * derives any value.
 */
package com.mitevia.jzsq.bean;

import java.io.Serializable;

/**
 * A bound car, a month card or a parking fee record. Passed in Intent extras ("carInfo").
 */
public class CarBean implements Serializable {
	/**
	 * Fixed at 1 so a stream written by another build of this class still reads back. Fields
	 * missing from the stream keep their defaults instead of failing with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int carId;
	private String carNum;
	private boolean carLocked;
	// 月卡卡号
	private String cardNo;
	private String carParkingLot;
	private String parkName;
	// 月卡到期时间
	private String carEndTime;
	/**
	 * Dates are kept as the strings given. Nothing here parses or orders them, so carInDate can be
	 * later than carOutDate if a caller sets them that way.
	 */
	private String carInDate;
	private String carOutDate;
	private String payDate;
	private int payType;
	// 需要支付的停车费
	private double payAmount;
	private double totalAmount;
	// 电子支付信息
	private String elecPayType;

	public int getCarId() {
		return carId;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public boolean isCarLocked() {
		return carLocked;
	}

	public void setCarLocked(boolean carLocked) {
		this.carLocked = carLocked;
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

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public String getCarEndTime() {
		return carEndTime;
	}

	public void setCarEndTime(String carEndTime) {
		this.carEndTime = carEndTime;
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

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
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

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setElecPayType(String elecPayType) {
		this.elecPayType = elecPayType;
	}
}
