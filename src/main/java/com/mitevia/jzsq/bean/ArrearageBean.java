/*
 * Carries one arrears or fee record together with total fields: bill number, house, fee item and
 * dates, principal, base and late fee, handling charges, discount, payment details, and flags for
 * whether it may be paid or its items chosen. It is a plain data holder with no logic beyond
 * getters, setters and toString. Money is typed unevenly: totalAmount, totalRealAmount,
 * totalDiscount and exChangeMoney are doubles, while amount, lateFee, payTotal and most other sums
 * are Strings that callers must parse.
 */
package com.mitevia.jzsq.bean;

public class ArrearageBean {

    /**
     * 总共:实收金额
     */
    private double totalRealAmount;
    /**
     * exChangeMoney through lockedPolyMoneyNum are primitives, so an unset value reads as 0 or 0.0
     * rather than null. No range is enforced here on usePolyMoneyPercent.
     */
    private double exChangeMoney;
    private int polyMoneyNum;
    private double usePolyMoneyPercent;
    private int lockedPolyMoneyNum;
    /**
     * 欠费id
     */
    private String billNo;
    /**
     * 本金--不含滞纳金
     */
    private String amount;
    /**
     * 基数
     */
    private String baseAmount;
    /**
     * 滞纳金
     */
    private String lateFee;
    /**
     * 房号id
     */
    private String houseNumber;
    /**
     * 费用科目
     */
    private String tollItem;
    /**
     * 应交日期
     */
    private String shouldDate;
    /**
     * Every field from quantity to settleType is a String with no format checked. Dates such as
     * calcDate and calcEndDate are kept exactly as given, not parsed.
     */
    private String quantity;
    private String Numgber;
    private String handlingCharges;
    private String payTime;
    private String payMethod;
    private String payTotal;
    private String calcDate;
    private String calcEndDate;
    private String payType;
    private String house;
    private String date;
    private String type;
    private String settleType;
    //物业费
    private double totalAmount;
    //基数
    private String totalBaseAmount;
    //滞纳金
    private String totalLateFree;
    /**
     * Like totalBaseAmount and totalLateFree, this total is a String while totalAmount is a
     * double, so combining them needs parsing on the caller's side.
     */
    private String totalhandlingCharges;

    /**
     * Starts as the string 0 rather than null, so getReduceLatefee returns 0 until a value is set;
     * setting null replaces that default.
     */
    private String ReduceLatefee="0";

    /**
     * Given the same string default of 0 as ReduceLatefee.
     */
    private String TotalReduceLatefee="0";

    /**
     * baseTotal, hasPayAmount and payState are Strings too; this class does not restrict payState
     * to any fixed set of values.
     */
    private String baseTotal;
    private String hasPayAmount;
    private String payState;
    /**
     * Defaults to false, so a record counts as not payable until setCanpay(true) is called; reason
     * is a separate free-text field.
     */
    private boolean canpay;
    private String reason;
    private String FeeHint;


    /// <summary>
    /// 减免金额
    /// </summary>
    private double totalDiscount;
    /// <summary>
    /// 0 账单费用 1 车位费用 2 充电桩费用
    /// </summary>
    private int itemType;

    //是否可以编辑单欠费项
    private boolean canChooseFeeItem;
    /**
     * False by default; its getter is named isIsPayInOrder.
     */
    private boolean IsPayInOrder=false;


    /**
     * Returns 0.0 when never set, which cannot be told apart from a real zero amount.
     */
    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(double totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public double getExChangeMoney() {
        return exChangeMoney;
    }

    public void setExChangeMoney(double exChangeMoney) {
        this.exChangeMoney = exChangeMoney;
    }

    public int getPolyMoneyNum() {
        return polyMoneyNum;
    }

    public void setPolyMoneyNum(int polyMoneyNum) {
        this.polyMoneyNum = polyMoneyNum;
    }

    public double getUsePolyMoneyPercent() {
        return usePolyMoneyPercent;
    }

    public void setUsePolyMoneyPercent(double usePolyMoneyPercent) {
        this.usePolyMoneyPercent = usePolyMoneyPercent;
    }

    public int getLockedPolyMoneyNum() {
        return lockedPolyMoneyNum;
    }

    public void setLockedPolyMoneyNum(int lockedPolyMoneyNum) {
        this.lockedPolyMoneyNum = lockedPolyMoneyNum;
    }

    /**
     * As with getTotalAmount, an unset value reads as 0.0.
     */
    public double getTotalRealAmount() {
        return totalRealAmount;
    }

    public void setTotalRealAmount(double totalRealAmount) {
        this.totalRealAmount = totalRealAmount;
    }

    public String getHasPayAmount() {
        return hasPayAmount;
    }

    public void setHasPayAmount(String hasPayAmount) {
        this.hasPayAmount = hasPayAmount;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public String getFeeHint() {
        return FeeHint;
    }

    public void setFeeHint(String feeHint) {
        FeeHint = feeHint;
    }

    public String getTotalhandlingCharges() {
        return totalhandlingCharges;
    }

    public void setTotalhandlingCharges(String totalhandlingCharges) {
        this.totalhandlingCharges = totalhandlingCharges;
    }

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCalcEndDate() {
        return calcEndDate;
    }

    public void setCalcEndDate(String calcEndDate) {
        this.calcEndDate = calcEndDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBaseAmount() {
        return baseAmount;
    }

    public void setBaseAmount(String baseAmount) {
        this.baseAmount = baseAmount;
    }

    public String getLateFee() {
        return lateFee;
    }

    public void setLateFee(String lateFee) {
        this.lateFee = lateFee;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getTollItem() {
        return tollItem;
    }

    public void setTollItem(String tollItem) {
        this.tollItem = tollItem;
    }

    public String getShouldDate() {
        return shouldDate;
    }

    public void setShouldDate(String shouldDate) {
        this.shouldDate = shouldDate;
    }

    public String getTotalBaseAmount() {
        return totalBaseAmount;
    }

    public void setTotalBaseAmount(String totalBaseAmount) {
        this.totalBaseAmount = totalBaseAmount;
    }

    public String getTotalLateFree() {
        return totalLateFree;
    }

    public void setTotalLateFree(String totalLateFree) {
        this.totalLateFree = totalLateFree;
    }

    public String getReduceLatefee() {
        return ReduceLatefee;
    }

    public void setReduceLatefee(String reduceLatefee) {
        ReduceLatefee = reduceLatefee;
    }



    public String getTotalReduceLatefee() {
        return TotalReduceLatefee;
    }

    public void setTotalReduceLatefee(String totalReduceLatefee) {
        TotalReduceLatefee = totalReduceLatefee;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getNumgber() {
        return Numgber;
    }

    public void setNumgber(String numgber) {
        Numgber = numgber;
    }

    public String getHandlingCharges() {
        return handlingCharges;
    }

    public void setHandlingCharges(String handlingCharges) {
        this.handlingCharges = handlingCharges;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getPayTotal() {
        return payTotal;
    }

    public void setPayTotal(String payTotal) {
        this.payTotal = payTotal;
    }

    public String getBaseTotal() {
        return baseTotal;
    }

    public void setBaseTotal(String baseTotal) {
        this.baseTotal = baseTotal;
    }

    public String getCalcDate() {
        return calcDate;
    }

    public void setCalcDate(String calcDate) {
        this.calcDate = calcDate;
    }

    /**
     * Reads false for any record whose payability was never set.
     */
    public boolean isCanpay() {
        return canpay;
    }

    public void setCanpay(boolean canpay) {
        this.canpay = canpay;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Returns 0 when unset, the same value as the first listed kind of item.
     */
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Defaults to false, so single fee items cannot be chosen unless this is set.
     */
    public boolean isCanChooseFeeItem() {
        return canChooseFeeItem;
    }

    public void setCanChooseFeeItem(boolean canChooseFeeItem) {
        this.canChooseFeeItem = canChooseFeeItem;
    }

    public boolean isIsPayInOrder() {
        return IsPayInOrder;
    }

    public void setIsPayInOrder(boolean isPayInOrder) {
        IsPayInOrder = isPayInOrder;
    }

    /**
     * Lists fields in a fixed order for logging. ReduceLatefee, FeeHint and IsPayInOrder are not
     * included, and a new field has to be added here by hand. Doubles print in Java's default
     * form, such as 12.5 or 0.0.
     */
    @Override
    public String toString() {
        return "ArrearageBean [billNo=" + billNo + ", amount=" + amount
                + ", baseAmount=" + baseAmount + ", lateFee=" + lateFee
                + ", houseNumber=" + houseNumber + ", tollItem=" + tollItem
                + ", shouldDate=" + shouldDate + ", totalAmount=" + totalAmount
                + ", totalBaseAmount=" + totalBaseAmount + ", totalLateFree="
                + totalLateFree + ", TotalReduceLatefee=" + TotalReduceLatefee
                + ", totalhandlingCharges=" + totalhandlingCharges
                + ", quantity=" + quantity + ", Numgber=" + Numgber
                + ", handlingCharges=" + handlingCharges + ", payTime="
                + payTime + ", payMethod=" + payMethod + ", payTotal="
                + payTotal + ", baseTotal=" + baseTotal + ", calcDate="
                + calcDate + ", calcEndDate=" + calcEndDate + ", payType="
                + payType + ", house=" + house + ", date=" + date + ", type="
                + type + ", settleType=" + settleType + ", hasPayAmount="
                + hasPayAmount + ", payState=" + payState + ", canpay="
                + canpay + ", reason=" + reason + ", totalDiscount="
                + totalDiscount + ", totalRealAmount=" + totalRealAmount
                + ", polyMoneyNum=" + polyMoneyNum + ", usePolyMoneyPercent="
                + usePolyMoneyPercent + ", lockedPolyMoneyNum="
                + lockedPolyMoneyNum + ", exChangeMoney=" + exChangeMoney
                + ", itemType=" + itemType + ", canChooseFeeItem="
                + canChooseFeeItem + "]";
    }


}
