/*
 * Holds one visitor authorisation record with plain getters and setters. It stores the house and
 * community, the visitor's name, phone, reason and time, the owner's name, a visitor ID, a
 * validity time, a password, a QR code string and a numeric ID.
 */
package com.mitevia.jzsq.bean;

public class AuthorManagerBean {
    private String HouseName;
    private String CommunityName;
    private String VisitName;
    private String VisitPhone;
    private String VisitReason;
    private String VisitTime;
    /**
     * Kept as a String; nothing in this class encodes, decodes or checks it.
     */
    private String QRCode;

    private String OwnerName;
    private String VisitPersonID;
    /**
     * ValidTime and VisitTime are both Strings, so this class checks neither their date format nor
     * which comes first.
     */
    private String ValidTime;
    /**
     * The only non-String field; it reads 0 until setID is called.
     */
    private int ID;
    private String VisitPwd;

    public String getValidTime() {
        return ValidTime;
    }

    public void setValidTime(String validTime) {
        ValidTime = validTime;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getOwnerName() {
        return OwnerName;
    }

    public void setOwnerName(String ownerName) {
        OwnerName = ownerName;
    }

    public String getVisitTime() {
        return VisitTime;
    }

    public void setVisitTime(String visitTime) {
        VisitTime = visitTime;
    }

    public String getHouseName() {
        return HouseName;
    }

    public void setHouseName(String houseName) {
        HouseName = houseName;
    }

    public String getVisitName() {
        return VisitName;
    }

    public void setVisitName(String visitName) {
        VisitName = visitName;
    }

    public String getVisitPhone() {
        return VisitPhone;
    }

    public void setVisitPhone(String visitPhone) {
        VisitPhone = visitPhone;
    }

    public String getVisitPersonID() {
        return VisitPersonID;
    }

    public void setVisitPersonID(String visitPersonID) {
        VisitPersonID = visitPersonID;
    }

    public String getVisitReason() {
        return VisitReason;
    }

    public void setVisitReason(String visitReason) {
        VisitReason = visitReason;
    }

    public String getCommunityName() {
        return CommunityName;
    }

    public void setCommunityName(String communityName) {
        CommunityName = communityName;
    }

    public String getVisitPwd() {
        return VisitPwd;
    }

    public void setVisitPwd(String visitPwd) {
        VisitPwd = visitPwd;
    }

    public String getQRCode() {
        return QRCode;
    }

    /**
     * The parameter is named qRCode but sets the field QRCode.
     */
    public void setQRCode(String qRCode) {
        QRCode = qRCode;
    }
}
