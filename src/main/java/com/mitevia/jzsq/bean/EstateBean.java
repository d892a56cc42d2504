/*
 * Holds one payment row with date, amount and project as Strings, plus three static fields.
 */
package com.mitevia.jzsq.bean;

public class EstateBean
{
    /**
     * Static, so every instance and the whole process share one value. Setting canpay or reason
     * anywhere changes it for all readers; canpay starts true and reason starts empty.
     */
    public static boolean canpay = true;
    public static boolean IsShowStartDate;
    public static String reason = "";

    private String ydate;// 缴费日期
    private String ymoney;// 缴费金额
    private String yproject;// 缴费项目

    public String getYproject()
    {
        return yproject;
    }

    public void setYproject(String yproject)
    {
        this.yproject = yproject;
    }

    public String getYmoney()
    {
        return ymoney;
    }

    public void setYmoney(String ymoney)
    {
        this.ymoney = ymoney;
    }

    public String getYdate()
    {
        return ydate;
    }

    public void setYdate(String ydate)
    {
        this.ydate = ydate;
    }
}
