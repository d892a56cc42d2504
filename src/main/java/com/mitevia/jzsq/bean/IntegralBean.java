/*
 * Holds one points record: a number string, a bill type string, a point count, big and small type
 * ints and a creation time string. Each field has a plain getter and setter with no checks, so the
 * ints read 0 and the Strings read null until set. BillType is the only capitalised field and is
 * reached through getBillType and setBillType.
 */
package com.mitevia.jzsq.bean;

public class IntegralBean
{

    private String integralNo;
    private String BillType;
    /**
     * Its sign is not restricted here, so negative counts are kept as given.
     */
    private int integralCount;
    private int bigType;
    private int smallType;
    private String createTime;
    public String getIntegralNo()
    {
        return integralNo;
    }
    public void setIntegralNo(String integralNo)
    {
        this.integralNo = integralNo;
    }
    public String getBillType()
    {
        return BillType;
    }
    public void setBillType(String billType)
    {
        BillType = billType;
    }
    public int getIntegralCount()
    {
        return integralCount;
    }
    public void setIntegralCount(int integralCount)
    {
        this.integralCount = integralCount;
    }
    public int getBigType()
    {
        return bigType;
    }
    public void setBigType(int bigType)
    {
        this.bigType = bigType;
    }
    public int getSmallType()
    {
        return smallType;
    }
    public void setSmallType(int smallType)
    {
        this.smallType = smallType;
    }
    public String getCreateTime()
    {
        return createTime;
    }
    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }


}
