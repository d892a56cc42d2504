/*
 * Holds one payment record as plain fields: payment number, bill, creation and pay times, amount,
 * pay type and status, and points used. The type and status codes are ints with no meaning fixed
 * here, and nothing is validated.
 */
package com.mitevia.jzsq.bean;

/**
 * One online payment of the user's bills.
 */
public class PayBean {
	/**
	 * paymentNo is an int, so a payment number above Integer.MAX_VALUE (2147483647) cannot be
	 * stored here, unlike billNo, which is a String.
	 */
	private int paymentNo;
	private String billNo;
	private String createTime;
	private double payAmount;
	private int payType;
	private int payStatus;
	private String payTime;
	// 使用的积分
	private int useIntegral;

	public int getPaymentNo() {
		return paymentNo;
	}

	public void setPaymentNo(int paymentNo) {
		this.paymentNo = paymentNo;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public double getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public int getUseIntegral() {
		return useIntegral;
	}

	public void setUseIntegral(int useIntegral) {
		this.useIntegral = useIntegral;
	}
}
