/*
 * Holds one unpaid fee item for a room: the toll item name, the house number and the outstanding
 * balance, all as Strings. Each field starts as an empty string rather than null, so the getters
 * return empty text until a setter is called.
 */
package com.mitevia.jzsq.bean;

public class FeeBeforeItemBean
{
    /**房间的收费项目名称*/
    private String TollItemName="";
    /**收费地址*/
    private String HouseNumber="";
    /**未缴纳金额*/
    private String BalanceAmount="";


    public String getTollItemName()
    {
        return TollItemName;
    }

    public void setTollItemName(String tollItemName)
    {
        TollItemName = tollItemName;
    }

    public String getHouseNumber()
    {
        return HouseNumber;
    }

    public void setHouseNumber(String houseNumber)
    {
        HouseNumber = houseNumber;
    }

    public String getBalanceAmount()
    {
        return BalanceAmount;
    }

    public void setBalanceAmount(String balanceAmount)
    {
        BalanceAmount = balanceAmount;
    }
}
