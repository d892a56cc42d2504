/*
 * Holds one bill settled by a parking invoice payment as four plain fields with getters and
 * setters. Nothing is checked or derived, so each field reads whatever was last set, or null or 0
 * if it was never set.
 */
package com.mitevia.jzsq.bean;

/**
 * One bill paid by a parking invoice payment.
 */
public class BillHisInfoBean {
	private String billNo;
	private double payAmount;
	private String date;
	private String settleType;

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public double getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSettleType() {
		return settleType;
	}

	public void setSettleType(String settleType) {
		this.settleType = settleType;
	}
}
