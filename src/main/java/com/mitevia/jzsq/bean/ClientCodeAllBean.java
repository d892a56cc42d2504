/*
 * Holds one client code record: display code, name, ID number, community-qualified code,
 * community, property company and customer family id, plus EKey, PeopleType and PeopleID. Some
 * fields are public and some private. A public field such as ClientCode can be read or written
 * directly or through its accessor, and both routes change the same value. Accessor names do not
 * always match field case: getCommunityId and setCommunityId work on CommunityID, and
 * getPropertyCompanyId works on propertyCompanyId.
 */
package com.mitevia.jzsq.bean;

public class ClientCodeAllBean {

    /**
     * Lowercase here, unlike PropertyCompanyID in ClientCodeBean; it is reached through
     * getPropertyCompanyId and setPropertyCompanyId.
     */
    private int propertyCompanyId;
    private int CustomerFamilyId;
    public String ClientCode;
    public String ClientCodeToShow;
    public String Name;
    public String IDNumber;
    public String ClientCodeWithCommunity;
    public String CommunityName;
    /**
     * Public, so direct writes and setCommunityId both change this one int. It reads 0 until
     * either route sets it.
     */
    public int CommunityID;
    private String EKey;
    private String PeopleType;
    private String PeopleID;

    public String getEKey() {
        return EKey;
    }

    public void setEKey(String EKey) {
        this.EKey = EKey;
    }

    public String getPeopleType() {
        return PeopleType;
    }

    public void setPeopleType(String peopleType) {
        PeopleType = peopleType;
    }

    public String getPeopleID() {
        return PeopleID;
    }

    public void setPeopleID(String peopleID) {
        PeopleID = peopleID;
    }
    public int getPropertyCompanyId() {
        return propertyCompanyId;
    }

    public void setPropertyCompanyId(int propertyCompanyId) {
        this.propertyCompanyId = propertyCompanyId;
    }

    public int getCustomerFamilyId() {
        return CustomerFamilyId;
    }

    public void setCustomerFamilyId(int customerFamilyId) {
        this.CustomerFamilyId = customerFamilyId;
    }

    public String getClientCode() {
        return ClientCode;
    }

    public void setClientCode(String clientCode) {
        this.ClientCode = clientCode;
    }

    public String getClientCodeToShow() {
        return ClientCodeToShow;
    }

    public void setClientCodeToShow(String clientCodeToShow) {
        this.ClientCodeToShow = clientCodeToShow;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public void setIDNumber(String IDNumber) {
        this.IDNumber = IDNumber;
    }

    public String getClientCodeWithCommunity() {
        return ClientCodeWithCommunity;
    }

    public void setClientCodeWithCommunity(String clientCodeWithCommunity) {
        this.ClientCodeWithCommunity = clientCodeWithCommunity;
    }

    public String getCommunityName() {
        return CommunityName;
    }

    public void setCommunityName(String communityName) {
        this.CommunityName = communityName;
    }

    public int getCommunityId() {
        return CommunityID;
    }

    public void setCommunityId(int communityId) {
        this.CommunityID = communityId;
    }
}
