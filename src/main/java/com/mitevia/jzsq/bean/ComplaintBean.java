/*
 * Holds one complaint as plain fields: its type, bill, dates, text, state and handling result,
 * plus three evaluation scores, a comment and a list of attachments. The same class also stands
 * for a bare complaint type, where only the type id and name are set. Nothing is computed or
 * validated here.
 */
package com.mitevia.jzsq.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A complaint and its handling and evaluation, or a complaint type (id and name) in the type
 * picker. Lists of it travel in a Bundle and in Intent extras ("EvaluateBean").
 */
public class ComplaintBean implements Serializable {
	/**
	 * Fixed at 1 so serialized complaints still read back after fields change. Fields absent from
	 * the stream are left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String complaintTypeId;
	private String complaintType;
	private String billNo;
	private String submitDate;
	private String description;
	private String state;
	private String result;
	// 评价: 服务态度, 及时, 满意度
	private int serviceAttitude;
	private int serviceEfficient;
	private int serviceQuality;
	private String evaluateContent;
	private String evaluateTime;
	// 附件, null when the server sent none
	private List<Accessory> accessories;

	public String getComplaintTypeId() {
		return complaintTypeId;
	}

	public void setComplaintTypeId(String complaintTypeId) {
		this.complaintTypeId = complaintTypeId;
	}

	public String getComplaintType() {
		return complaintType;
	}

	public void setComplaintType(String complaintType) {
		this.complaintType = complaintType;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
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
	 * Returns the stored list itself, not a copy, so changes made through it show in this bean.
	 * When the bean is serialized, the list and every Accessory in it must be Serializable, or
	 * writeObject throws NotSerializableException.
	 */
	public List<Accessory> getAccessories() {
		return accessories;
	}

	public void setAccessories(List<Accessory> accessories) {
		this.accessories = accessories;
	}
}
