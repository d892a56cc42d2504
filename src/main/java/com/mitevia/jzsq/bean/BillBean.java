/*
 * Holds one invoice entry: amounts, bill number, invoice number, code, title and PDF address, its
 * type and invoice state, plus a selection flag, all behind plain getters and setters.
 */
package com.mitevia.jzsq.bean;

public class BillBean {
    private String BillPDF;//发票URL地址
    private String Date;//	日期
    private String SetType;
    private String FeeType;
    private String TaxNumber;
    private String TaxNo;//发票号码
    private String TaxCode;//发票代码
    private String TaxName;//抬头
    /**
     * A boxed Double, so it is null until setPayAmount is called, and unboxing it into a double
     * before then throws NullPointerException. BillAmount holds an amount as a String instead.
     */
    private Double payAmount;
    private int BillID;//	ID
    private String BillAmount;//	金额
    private String BillNo;//	单号
    /**
     * Type and State are ints, so an unset entry reads 0 for both, which is the first value in
     * each listed code set.
     */
    private int Type;//	0:智慧园区 1:维修 2:物业费 3:车位费
    private int State;//	发票状态 0.：未开票\n1.：开票中\n2.：已开票
    /**
     * Starts false and changes only through setSelect; its getter is isSelect().
     */
    private boolean isSelect = false;

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getBillAmount() {
        return BillAmount;
    }

    public void setBillAmount(String billAmount) {
        BillAmount = billAmount;
    }

    public int getBillID() {
        return BillID;
    }

    public void setBillID(int billID) {
        BillID = billID;
    }

    public String getBillPDF() {
        return BillPDF;
    }

    public void setBillPDF(String billPDF) {
        BillPDF = billPDF;
    }

    public String getBillNo() {
        return BillNo;
    }

    public void setBillNo(String billNo) {
        BillNo = billNo;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public Double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(Double payAmount) {
        this.payAmount = payAmount;
    }

    public String getTaxName() {
        return TaxName;
    }

    public void setTaxName(String taxName) {
        TaxName = taxName;
    }

    public String getTaxCode() {
        return TaxCode;
    }

    public void setTaxCode(String taxCode) {
        TaxCode = taxCode;
    }

    public String getTaxNo() {
        return TaxNo;
    }

    public void setTaxNo(String taxNo) {
        TaxNo = taxNo;
    }

    public String getTaxNumber() {
        return TaxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        TaxNumber = taxNumber;
    }

    public String getFeeType() {
        return FeeType;
    }

    public void setFeeType(String feeType) {
        FeeType = feeType;
    }

    public String getSetType() {
        return SetType;
    }

    public void setSetType(String setType) {
        SetType = setType;
    }

}
