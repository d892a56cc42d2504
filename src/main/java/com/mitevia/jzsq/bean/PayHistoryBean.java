/*
 * Holds one past payment: bill number, paid and booked totals, an evaluation time, an item count
 * and the list of ArrearageBean entries that were paid. It implements Serializable so the whole
 * record, list included, can go through Java serialization.
 */
package com.mitevia.jzsq.bean;

import java.io.Serializable;
import java.util.List;

public class PayHistoryBean implements Serializable {
	private String JnlBillNo;// 缴费单号
	private String PayTotal;// 缴费总额
	private String ActualTotal;// 入账总额
	private String evaluateTime;
	private int Quantity;// 数量
	/**
	 * Serialization writes every element of this list, so each ArrearageBean in it must be
	 * serializable or writing throws NotSerializableException.
	 */
	private List<ArrearageBean> PaidList;

	public String getEvaluateTime() {
		return evaluateTime;
	}

	public void setEvaluateTime(String evaluateTime) {
		this.evaluateTime = evaluateTime;
	}

	public String getJnlBillNo() {
		return JnlBillNo;
	}

	public void setJnlBillNo(String jnlBillNo) {
		JnlBillNo = jnlBillNo;
	}

	public String getPayTotal() {
		return PayTotal;
	}

	public void setPayTotal(String payTotal) {
		PayTotal = payTotal;
	}

	public String getActualTotal() {
		return ActualTotal;
	}

	public void setActualTotal(String actualTotal) {
		ActualTotal = actualTotal;
	}

	public int getQuantity() {
		return Quantity;
	}

	public void setQuantity(int quantity) {
		Quantity = quantity;
	}

	public List<ArrearageBean> getPaidList() {
		return PaidList;
	}

	public void setPaidList(List<ArrearageBean> paidList) {
		PaidList = paidList;
	}

}
