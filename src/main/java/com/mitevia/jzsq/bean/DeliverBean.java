/*
 * Holds one parcel record as plain fields: number, type, receiver, address, whether it has been
 * signed and when. Nothing ties signed to signTime, so a caller can set one without the other.
 */
package com.mitevia.jzsq.bean;

/**
 * A parcel waiting for or signed by the user.
 */
public class DeliverBean {
	// 快递单号
	private String deliverNo;
	private String deliverType;
	private String deliverReceiver;
	private String deliverAddress;
	/**
	 * Reads false until setSigned(true) is called. It is not derived from whether signTime is
	 * non-null.
	 */
	private boolean signed;
	private String signTime;

	public String getDeliverNo() {
		return deliverNo;
	}

	public void setDeliverNo(String deliverNo) {
		this.deliverNo = deliverNo;
	}

	public String getDeliverType() {
		return deliverType;
	}

	public void setDeliverType(String deliverType) {
		this.deliverType = deliverType;
	}

	public String getDeliverReceiver() {
		return deliverReceiver;
	}

	public void setDeliverReceiver(String deliverReceiver) {
		this.deliverReceiver = deliverReceiver;
	}

	public String getDeliverAddress() {
		return deliverAddress;
	}

	public void setDeliverAddress(String deliverAddress) {
		this.deliverAddress = deliverAddress;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}
}
