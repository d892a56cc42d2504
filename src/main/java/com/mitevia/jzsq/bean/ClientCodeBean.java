/*
 * Describes one client code entry, the element type of ClientCodeListBean's list. Each entry holds
 * the owner's name, phone and ID number, display flags, ids, sort letters, community name, a
 * roomresult string and an optional list of ShowRoomBean rooms. Three display flags are set to
 * false explicitly. IsCurrent and the ints start at Java's defaults of false and 0, and the
 * Strings and roomlist start at null. Accessors only store and return values, and the boolean
 * getters follow an isIs pattern such as isIsCurrent.
 */
package com.mitevia.jzsq.bean;

import com.mitevia.requestmanger.bean.BaseBean;

import java.util.List;

public class ClientCodeBean extends BaseBean {

    //客户编号key
    private String ClientCode;
    //客户编号
    private String ClientCodeToShow;
    private String Name;
    private String Phone;
    //身份证
    private String IDNumber;
    //是否当前选择
    private boolean IsCurrent;
    //是否显示房间号
    private boolean IsShowRoomNum = false;
    //是否显示服务类型
    private boolean IsShowServiceType = false;
    //是否可选择滞纳金
    private boolean CanChooseLateFee = false;
    //客户id
    private int CustomerFamilyId;
    //物业公司id
    private int PropertyCompanyID;
    private String ClientCodeWithCommunity;
    /**
     * Stored as given; nothing in this class derives it from Name or any other field.
     */
    private String SortLetters;
    private String CommunityName;
    /**
     * Null until setRoomlist is called. The getter returns the same list object that was stored,
     * so changes made through either reference are seen by both.
     */
    private List<ShowRoomBean> roomlist;
    /**
     * Reached only through the lowercase accessors setroomresult and getroomresult, not
     * setRoomresult.
     */
    private String roomresult;
    public String getClientCode() {
        return ClientCode;
    }

    public void setClientCode(String ClientCode) {
        this.ClientCode = ClientCode;
    }

    public String getClientCodeToShow() {
        return ClientCodeToShow;
    }

    public void setClientCodeToShow(String ClientCodeToShow) {
        this.ClientCodeToShow = ClientCodeToShow;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    /**
     * Sits between getIDNumber and setIDNumber but touches only roomresult.
     */
    public void setroomresult(String roomresult) {
        this.roomresult = roomresult;
    }
    public String getroomresult() {return roomresult;}
    public void setIDNumber(String IDNumber) {
        this.IDNumber = IDNumber;
    }

    public boolean isIsCurrent() {
        return IsCurrent;
    }

    public void setIsCurrent(boolean IsCurrent) {
        this.IsCurrent = IsCurrent;
    }

    public boolean isIsShowRoomNum() {
        return IsShowRoomNum;
    }

    public void setIsShowRoomNum(boolean IsShowRoomNum) {
        this.IsShowRoomNum = IsShowRoomNum;
    }

    public boolean isIsShowServiceType() {
        return IsShowServiceType;
    }

    public void setIsShowServiceType(boolean IsShowServiceType) {
        this.IsShowServiceType = IsShowServiceType;
    }

    public boolean isCanChooseLateFee() {
        return CanChooseLateFee;
    }

    public void setCanChooseLateFee(boolean CanChooseLateFee) {
        this.CanChooseLateFee = CanChooseLateFee;
    }

    public String getClientCodeWithCommunity() {
        return ClientCodeWithCommunity;
    }

    public void setClientCodeWithCommunity(String clientCodeWithCommunity) {
        ClientCodeWithCommunity = clientCodeWithCommunity;
    }

    public int getCustomerFamilyId() {
        return CustomerFamilyId;
    }

    public void setCustomerFamilyId(int customerFamilyId) {
        CustomerFamilyId = customerFamilyId;
    }

    public int getPropertyCompanyID() {
        return PropertyCompanyID;
    }

    public void setPropertyCompanyID(int PropertyCompanyID) {
        this.PropertyCompanyID = PropertyCompanyID;
    }

    public String getCommunityName() {
        return CommunityName;
    }

    public void setCommunityName(String communityName) {
        CommunityName = communityName;
    }

    public String getSortLetters() {
        return SortLetters;
    }

    public void setSortLetters(String sortLetters) {
        SortLetters = sortLetters;
    }

    public List<ShowRoomBean> getRoomlist() {
        return roomlist;
    }

    public void setRoomlist(List<ShowRoomBean> roomlist) {
        this.roomlist = roomlist;
    }
}
