/*
 * Holds the parameters of one Alipay payment request: service, partner, seller, charset, sign type
 * and signature, notify URL, payment ids, amount, subject, body, payment type and the order
 * string. It is Serializable so that the order can be passed in an Intent extra. Nothing here
 * builds orderSpec or the signature; the caller sets both.
 */
package com.mitevia.jzsq.bean;

import java.io.Serializable;

/**
 * An Alipay order. Passed in Intent extras ("order").
 */
public class OrderBean implements Serializable {
	/**
	 * Fixed at 1 so an OrderBean written by one build of the class still reads back after its
	 * fields change.
	 */
	private static final long serialVersionUID = 1L;
	private String service;
	private String partner;
	private String sellerId;
	private String charset;
	private String signType;
	private String sign;
	private String notifyUrl;
	private String paymentId;
	private String paymentNo;
	/**
	 * No rounding is done here. Any formatting to a fixed number of decimals has to happen outside
	 * this class.
	 */
	private double payTotal;
	private String subject;
	private String body;
	private int paymentType;
	// 订单信息, signed as a whole
	private String orderSpec;

	public void setService(String service) {
		this.service = service;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getPaymentNo() {
		return paymentNo;
	}

	public void setPaymentNo(String paymentNo) {
		this.paymentNo = paymentNo;
	}

	public double getPayTotal() {
		return payTotal;
	}

	public void setPayTotal(double payTotal) {
		this.payTotal = payTotal;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public String getOrderSpec() {
		return orderSpec;
	}

	public void setOrderSpec(String orderSpec) {
		this.orderSpec = orderSpec;
	}
}
