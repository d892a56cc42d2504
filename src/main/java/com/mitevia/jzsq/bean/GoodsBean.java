/*
 * Models one second-hand goods post with its category, title, description, publish time, view
 * count, price and original price, condition, attachment id, contact, community, and check and
 * deal status ints. It implements Serializable with serialVersionUID fixed at 1L, so instances can
 * be written out and read back. While the id stays 1L, a saved stream from an incompatible field
 * layout fails to read. Getters and setters store values unchanged, and toString gives a one-line
 * text dump.
 */
package com.mitevia.jzsq.bean;

import java.io.Serializable;

/**
 * 二手货物实体
 *
 */
public class GoodsBean implements Serializable
{
    /**
     * Java serialization accepts a stream only when the reading class declares this same id.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 货物ID
     */
    private int goodsId;
    /**
     * 贴子种类
     */
    private String infoCategory;
    /**
     * 贴子标题
     */
    private String goodsTitle;
    /**
     * 贴子描述
     */
    private String describe;
    /**
     * 发布时间
     */
    private String publishTime;
    /**
     * 浏览人数
     */
    private int BrowserPerson;
    /**
     * 价格
     */
    private double price;

    /**
     * 原价
     */
    private double OriPrice;

    /**
     * 新旧程度
     */
    private String newLevel;
    /**
     * 货物种类
     */
    private String goodsCategory;
    /**
     * 附件ID
     */
    private int accessoryId;
    /**
     * 联系人
     */
    private String linkMan;
    /**
     * 联系电话
     */
    private String linkPhone;
    /**
     * 发布者小区
     */
    private String communityName;
    /**
     * 审核状态
     */
    private int checkStatus;
    /**
     * 交易状态
     */
    private int dealStatus;

    public int getCheckStatus()
    {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus)
    {
        this.checkStatus = checkStatus;
    }

    public int getDealStatus()
    {
        return dealStatus;
    }

    public void setDealStatus(int dealStatus)
    {
        this.dealStatus = dealStatus;
    }

    public String getCommunityName()
    {
        return communityName;
    }

    public void setCommunityName(String communityName)
    {
        this.communityName = communityName;
    }

    public String getLinkMan()
    {
        return linkMan;
    }

    public void setLinkMan(String linkMan)
    {
        this.linkMan = linkMan;
    }

    public String getLinkPhone()
    {
        return linkPhone;
    }

    public void setLinkPhone(String linkPhone)
    {
        this.linkPhone = linkPhone;
    }

    public double getPrice()
    {
        return price;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    public double getOriPrice()
    {
        return OriPrice;
    }

    public void setOriPrice(double mOriPrice)
    {
        this.OriPrice = mOriPrice;
    }

    public int getAccessoryId()
    {
        return accessoryId;
    }

    public void setAccessoryId(int accessoryId)
    {
        this.accessoryId = accessoryId;
    }

    /**
     * Calls Object's constructor and leaves every field at its default: ints 0, doubles 0.0 and
     * Strings null.
     */
    public GoodsBean()
    {
        super();
    }


    public int getGoodsId()
    {
        return goodsId;
    }

    public void setGoodsId(int goodsId)
    {
        this.goodsId = goodsId;
    }

    public String getInfoCategory()
    {
        return infoCategory;
    }

    public void setInfoCategory(String infoCategory)
    {
        this.infoCategory = infoCategory;
    }

    public String getGoodsTitle()
    {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle)
    {
        this.goodsTitle = goodsTitle;
    }

    public String getDescribe()
    {
        return describe;
    }

    public void setDescribe(String describe)
    {
        this.describe = describe;
    }

    public String getPublishTime()
    {
        return publishTime;
    }

    public void setPublishTime(String publishTime)
    {
        this.publishTime = publishTime;
    }

    public int getBrowserPerson()
    {
        return BrowserPerson;
    }

    public void setBrowserPerson(int browserPerson)
    {
        this.BrowserPerson = browserPerson;
    }

    public String getNewLevel()
    {
        return newLevel;
    }

    public void setNewLevel(String newLevel)
    {
        this.newLevel = newLevel;
    }

    public String getGoodsCategory()
    {
        return goodsCategory;
    }

    public void setGoodsCategory(String goodsCategory)
    {
        this.goodsCategory = goodsCategory;
    }

    @Override
    public String toString()
    {
        // Concatenates fields in a fixed order. With goodsId 7, a null goodsTitle and price 12.5,
        // the text begins GoodsBean [goodsId=7, and contains goodsTitle=null and price=12.5.
        return "GoodsBean [goodsId=" + goodsId + ", infoCategory=" + infoCategory + ", goodsTitle=" + goodsTitle
                + ", describe=" + describe + ", publishTime=" + publishTime + ", BrowserPerson=" + BrowserPerson
                + ", price=" + price + ", newLevel=" + newLevel + ", goodsCategory=" + goodsCategory
                + ", accessoryId=" + accessoryId + ", linkMan=" + linkMan + ", linkPhone=" + linkPhone
                + ", communityName=" + communityName + ", checkStatus=" + checkStatus + ", dealStatus=" + dealStatus
                + "]";
    }
}
