/*
 * Represents one home feed item: title, info, date, image, body text, hit count, content id,
 * activity sign-up details, a read flag and a category name. It is Serializable with
 * serialVersionUID 1L. Most values are Strings stored as given; contentID is the only int, and
 * hIsActivity and isRead are the booleans. toString runs each String field it prints through
 * StringUtil.substring.
 */
package com.mitevia.jzsq.bean;

import com.mitevia.jzsq.util.StringUtil;

import java.io.Serializable;

public class HomeBean implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String htitle;// 标题
    private String hinfo;// 信息
    private String hdate;// 时间
    private String himg;// 图片
    private String briefbontent;// 正文
    /**
     * Held as text rather than a number, so any arithmetic on it needs parsing first.
     */
    private String HitCount;// 浏览人数
    private int contentID;// 文件ID
    private boolean hIsActivity;// 是否是活动
    private boolean isRead;// 是否读过
    /**
     * The sign-up start and end are plain Strings, and nothing here checks that the start comes
     * before the end.
     */
    private String hSignupStartTime;// 活动报名开始时间
    private String hSignupEndTime;// 活动报名结束时间
    private String hSignupPersonNum;// 活动报名人数
    private String hCategoryName;// 板块名称

    /**
     * Accessors for h-prefixed fields keep the lowercase h after get, set or is, as in
     * gethCategoryName and ishIsActivity.
     */
    public String gethCategoryName()
    {
        return hCategoryName;
    }

    public void sethCategoryName(String hCategoryName)
    {
        this.hCategoryName = hCategoryName;
    }

    public String gethSignupPersonNum()
    {
        return hSignupPersonNum;
    }

    public void sethSignupPersonNum(String hSignupPersonNum)
    {
        this.hSignupPersonNum = hSignupPersonNum;
    }

    public boolean ishIsActivity()
    {
        return hIsActivity;
    }

    public void sethIsActivity(boolean hIsActivity)
    {
        this.hIsActivity = hIsActivity;
    }

    public String gethSignupStartTime()
    {
        return hSignupStartTime;
    }

    public void sethSignupStartTime(String hSignupStartTime)
    {
        this.hSignupStartTime = hSignupStartTime;
    }

    public String getHitCount()
    {
        return HitCount;
    }

    public void setHitCount(String hitCount)
    {
        HitCount = hitCount;
    }

    @Override
    public String toString()
    {
        // Each String field passes through StringUtil.substring, while contentID and the two
        // booleans are appended directly. With contentID 42 and isRead true, the text contains
        // contentID=42 and isRead=true.
        return "HomeBean [htitle=" + StringUtil.substring(htitle) + ", hinfo=" + StringUtil.substring(hinfo)
                + ", hdate=" + StringUtil.substring(hdate) + ", himg=" + StringUtil.substring(himg)
                + ", briefbontent=" + StringUtil.substring(briefbontent) + ", contentID=" + contentID
                + ", hIsActivity=" + hIsActivity + ", isRead=" + isRead + ", hSignupStartTime="
                + StringUtil.substring(hSignupStartTime) + ", hSignupEndTime="
                + StringUtil.substring(hSignupEndTime) + ", hSignupPersonNum="
                + StringUtil.substring(hSignupPersonNum) + ", hCategoryName="
                + StringUtil.substring(hCategoryName) + "]";
    }

    public boolean isRead()
    {
        return isRead;
    }

    /**
     * Named setRead to pair with isRead(), not setIsRead.
     */
    public void setRead(boolean isRead)
    {
        this.isRead = isRead;
    }

    public String gethSignupEndTime()
    {
        return hSignupEndTime;
    }

    public void sethSignupEndTime(String hSignupEndTime)
    {
        this.hSignupEndTime = hSignupEndTime;
    }

    public String getBriefbontent()
    {
        return briefbontent;
    }

    public void setBriefbontent(String briefbontent)
    {
        this.briefbontent = briefbontent;
    }

    public String getHtitle()
    {
        return htitle;
    }

    public void setHtitle(String htitle)
    {
        this.htitle = htitle;
    }

    public String getHinfo()
    {
        return hinfo;
    }

    public void setHinfo(String hinfo)
    {
        this.hinfo = hinfo;
    }

    public String getHdate()
    {
        return hdate;
    }

    public void setHdate(String hdate)
    {
        this.hdate = hdate;
    }

    public String getHimg()
    {
        return himg;
    }

    public void setHimg(String himg)
    {
        this.himg = himg;
    }

    public int getContentID()
    {
        return contentID;
    }

    public void setContentID(int contentID)
    {
        this.contentID = contentID;
    }
}
