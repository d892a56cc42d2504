/*
 * Holds one parking payment record as text: bill number, states, totals, fees, card, plate, toll
 * standard, last payment and month counts. Amounts are kept as String, so this class does no
 * arithmetic and never checks that amount plus handlingCharge equals totalAmount. Beside the
 * per-instance fields it has two static fields, canpay and reason, shared by every ParkBean in the
 * process; StaticBean keeps ParkBean lists in listno and listtime.
 */
package com.mitevia.jzsq.bean;

public class ParkBean {
	private String payNumber;// 缴费单号
	private String payState;// 缴费状态
	private String payTotal;// 缴费总额
	private String handlingCharges;// 手续费
	private String processState;// 处理状态
	private String quantity;// 总条数
	private String cardNumber;// 卡号
	private String license;// 车牌
	private String tollStandard;// 收费标准
	private String lastPaidDate;// 已预登上次缴费日期/缴费单号
	private String lastExpireCount;// 最后一次缴费已到期数量/缴费状态
	private String monthCount;// 缴费月数/缴费总额
	private String charge;// 需要缴纳/已缴纳入账金额
	/**
	 * Setting amount to "100.00" and handlingCharge to "0.50" leaves totalAmount null until
	 * setTotalAmount is called; nothing here computes it.
	 */
	private String amount;// 停车费
	private String handlingCharge;// +手续费
	private String totalAmount;// =总金额

	private String parkingNum;

	public String getPayNumber() {
		return payNumber;
	}

	public void setPayNumber(String payNumber) {
		this.payNumber = payNumber;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}

	public String getPayTotal() {
		return payTotal;
	}

	public void setPayTotal(String payTotal) {
		this.payTotal = payTotal;
	}

	public String getHandlingCharges() {
		return handlingCharges;
	}

	public void setHandlingCharges(String handlingCharges) {
		this.handlingCharges = handlingCharges;
	}

	public String getProcessState() {
		return processState;
	}

	public void setProcessState(String processState) {
		this.processState = processState;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getParkingNum() {
		return parkingNum;
	}

	public void setParkingNum(String parkingNum) {
		this.parkingNum = parkingNum;
	}

	public String getTollStandard() {
		return tollStandard;
	}

	public void setTollStandard(String tollStandard) {
		this.tollStandard = tollStandard;
	}

	public String getLastPaidDate() {
		return lastPaidDate;
	}

	public void setLastPaidDate(String lastPaidDate) {
		this.lastPaidDate = lastPaidDate;
	}

	public String getLastExpireCount() {
		return lastExpireCount;
	}

	public void setLastExpireCount(String lastExpireCount) {
		this.lastExpireCount = lastExpireCount;
	}

	public String getMonthCount() {
		return monthCount;
	}

	public void setMonthCount(String monthCount) {
		this.monthCount = monthCount;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getHandlingCharge() {
		return handlingCharge;
	}

	public void setHandlingCharge(String handlingCharge) {
		this.handlingCharge = handlingCharge;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * Static, so it is one value for the whole process, starting true; it is not reset when a new
	 * ParkBean is created.
	 */
	public static  boolean canpay=true;

	/**
	 * Also static and starts empty; no accessor is declared for it, so callers use ParkBean.reason
	 * directly.
	 */
	public static String reason="";
	public boolean isCanpay() { return canpay; }

	/**
	 * Though called on an instance, this writes the static field, so setCanpay(false) on one bean
	 * makes isCanpay return false on every bean.
	 */
	public void setCanpay(boolean canpay) { ParkBean.canpay = canpay; }
}
