/*
 * Holds one service request as plain fields with getters and setters and no logic of its own: its
 * ids and house, what was asked and for when, the charged amounts, the handling state and times,
 * the staff who handled it, and the three evaluation scores with their text and time. It is
 * Serializable with a fixed serialVersionUID, and its accessories list holds Accessory items,
 * which are Serializable too, so the whole bean can be written out in one piece.
 */
package com.mitevia.jzsq.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A service request (repair, cleaning...) and its handling and evaluation, as listed by the
 * server. Passed in Intent extras ("EvaluateBean").
 */
public class ApplyBean implements Serializable {
	/**
	 * Changing this value makes copies written with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Numeric id, held apart from the billno text.
	 */
	private int billId;
	// 工单号
	private String billno;
	private String houseNumber;
	private String typeName;
	// 预约时间
	private String appointment;
	private String description;
	/**
	 * Amounts are held as strings, so any sums or number formatting are done by the code that
	 * reads them.
	 */
	private String totalAmount;
	private String materialAmount;
	private String workAmount;
	private String preparerDate;
	/**
	 * State is free text; no allowed values are fixed here.
	 */
	private String state;
	/**
	 * Work start and end times are strings as given, with no parsing here.
	 */
	private String startWorkTime;
	private String endWorkTime;
	private String resultMsg;
	private String servicePerson;
	/**
	 * Staff name and phone stay null until the request has someone assigned and the server sends
	 * them.
	 */
	private String servicePhone;
	// 评价: 服务态度, 及时, 满意度
	private int serviceAttitude;
	/**
	 * All three scores are ints that read 0 until set, which cannot be told apart from a score of
	 * 0.
	 */
	private int serviceEfficient;
	private int serviceQuality;
	/**
	 * Evaluation text and time stay null until set.
	 */
	private String evaluateContent;
	private String evaluateTime;
	// 附件, null when the server sent none
	private List<Accessory> accessories;

	public int getBillId() {
		return billId;
	}

	public void setBillId(int billId) {
		this.billId = billId;
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getAppointment() {
		return appointment;
	}

	public void setAppointment(String appointment) {
		this.appointment = appointment;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getMaterialAmount() {
		return materialAmount;
	}

	public void setMaterialAmount(String materialAmount) {
		this.materialAmount = materialAmount;
	}

	public String getWorkAmount() {
		return workAmount;
	}

	public void setWorkAmount(String workAmount) {
		this.workAmount = workAmount;
	}

	public String getPreparerDate() {
		return preparerDate;
	}

	public void setPreparerDate(String preparerDate) {
		this.preparerDate = preparerDate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStartWorkTime() {
		return startWorkTime;
	}

	public void setStartWorkTime(String startWorkTime) {
		this.startWorkTime = startWorkTime;
	}

	public String getEndWorkTime() {
		return endWorkTime;
	}

	public void setEndWorkTime(String endWorkTime) {
		this.endWorkTime = endWorkTime;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getServicePerson() {
		return servicePerson;
	}

	public void setServicePerson(String servicePerson) {
		this.servicePerson = servicePerson;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}

	public int getServiceAttitude() {
		return serviceAttitude;
	}

	public void setServiceAttitude(int serviceAttitude) {
		this.serviceAttitude = serviceAttitude;
	}

	public int getServiceEfficient() {
		return serviceEfficient;
	}

	public void setServiceEfficient(int serviceEfficient) {
		this.serviceEfficient = serviceEfficient;
	}

	public int getServiceQuality() {
		return serviceQuality;
	}

	public void setServiceQuality(int serviceQuality) {
		this.serviceQuality = serviceQuality;
	}

	public String getEvaluateContent() {
		return evaluateContent;
	}

	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}

	public String getEvaluateTime() {
		return evaluateTime;
	}

	public void setEvaluateTime(String evaluateTime) {
		this.evaluateTime = evaluateTime;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this bean; it may be null.
	 */
	public List<Accessory> getAccessories() {
		return accessories;
	}

	/**
	 * Stores the given list by reference without copying it.
	 */
	public void setAccessories(List<Accessory> accessories) {
		this.accessories = accessories;
	}
}
