/*
 * Carries one bound client code with its display code, community, property company, EKey and
 * people fields, plus a nested FunctionMenusBean that says how each function menu is shown. The
 * class extends BaseBean and adds only getter/setter pairs, and none of them validates or converts
 * its input. There is no setCommunityID. The int overload of setCommunityName is the only member
 * here that writes CommunityID, and the String overload writes CommunityName, so the argument type
 * alone decides which field changes. The nested bean's toString renders its fields as JSON-style
 * text.
 */
package com.mitevia.jzsq.bean;

import com.mitevia.requestmanger.bean.BaseBean;

public class BoundClientCodeBean extends BaseBean {

	/**
	 * 客户编号code
	 */
    private String ClientCode;
    /**
     * 显示的编号
     */
    private String ClientCodeToShow;
    /**
     * Read through getCommunityID and written only through setCommunityName(int), since the field
     * is private and no other setter touches it.
     */
    private int CommunityID;
    /**
     * 小区名称
     */
    private String CommunityName;
    /**
     * 物业公司id
     */
    private int PropertyCompanyID;
    /**
     * 各功能菜单显示方式
     */
    private FunctionMenusBean FunctionMenus;
    /**
     * Kept as a String here, whereas ClientCodeListBean declares its EKey as Object.
     */
    private String EKey;
    /**
     * PeopleType and PeopleID are Strings, like the same-named fields in ClientCodeAllBean, so
     * values move between the two beans without conversion.
     */
    private String PeopleType;
    private String PeopleID;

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

    public int getCommunityID() {
        return CommunityID;
    }

    // 名称如此，实际设置的是小区id
    public void setCommunityName(int CommunityID) {
        this.CommunityID = CommunityID;
    }

    public String getCommunityName() {
        return CommunityName;
    }

    public void setCommunityName(String communityName) {
        this.CommunityName = communityName;
    }

    public int getPropertyCompanyID() {
        return PropertyCompanyID;
    }

    public void setPropertyCompanyID(int PropertyCompanyID) {
        this.PropertyCompanyID = PropertyCompanyID;
    }

    public FunctionMenusBean getFunctionMenus() {
        return FunctionMenus;
    }

    public void setFunctionMenus(FunctionMenusBean functionMenus) {
        this.FunctionMenus = functionMenus;
    }

    public String getEKey() {
        return this.EKey;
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

    /**
     * Nested holder for per-menu display settings. Every field except ConnectMode is a String and
     * stays null until its setter is called.
     */
    public static class FunctionMenusBean {
        /**
         * 快捷菜单
         */
        private String QuickMenu;

        private String PropertyPaymentMenu;

        private String PropertyServiceMenu;

        private String ParkServiceMenu;

        private String CenterMenu;

        private String CenterMenuFirstDisplay;

        private String OneTouchMenu;

        private String SearchTag;

        /**
         * The only int in the nested bean, so it reads 0 until set, and toString writes it without
         * surrounding quotes.
         */
        private int ConnectMode;
        // 门禁电子钥匙菜单
        private String DoorMenu;

        public String getQuickMenu() {
            return QuickMenu;
        }

        public void setQuickMenu(String quickMenu) {
            QuickMenu = quickMenu;
        }

        public String getPropertyPaymentMenu() {
            return PropertyPaymentMenu;
        }

        public void setPropertyPaymentMenu(String propertyPaymentMenu) {
            PropertyPaymentMenu = propertyPaymentMenu;
        }

        public String getPropertyServiceMenu() {
            return PropertyServiceMenu;
        }

        public void setPropertyServiceMenu(String propertyServiceMenu) {
            PropertyServiceMenu = propertyServiceMenu;
        }

        public String getParkServiceMenu() {
            return ParkServiceMenu;
        }

        public void setParkServiceMenu(String parkServiceMenu) {
            ParkServiceMenu = parkServiceMenu;
        }

        public String getCenterMenu() {
            return CenterMenu;
        }

        public void setCenterMenu(String centerMenu) {
            CenterMenu = centerMenu;
        }

        public String getCenterMenuFirstDisplay() {
            return CenterMenuFirstDisplay;
        }

        public void setCenterMenuFirstDisplay(String centerMenuFirstDisplay) {
            CenterMenuFirstDisplay = centerMenuFirstDisplay;
        }

        public String getOneTouchMenu() {
            return OneTouchMenu;
        }

        public void setOneTouchMenu(String oneTouchMenu) {
            OneTouchMenu = oneTouchMenu;
        }

        public String getSearchTag() {
            return SearchTag;
        }

        public void setSearchTag(String searchTag) {
            SearchTag = searchTag;
        }

        public int getConnectMode() {
            return ConnectMode;
        }

        public void setConnectMode(int connectMode) {
            ConnectMode = connectMode;
        }

        public String getDoorMenu() {
            return DoorMenu;
        }

        public void setDoorMenu(String doorMenu) {
            DoorMenu = doorMenu;
        }

        @Override
        public String toString() {
            // Builds the text by plain concatenation, wrapping each String value in quotes exactly
            // as stored and writing ConnectMode bare. With QuickMenu null and ConnectMode 2, the
            // result begins {"QuickMenu":"null" and later holds "ConnectMode":2. A null field
            // therefore appears as the quoted word null rather than a JSON null.
            return "{\"QuickMenu\":\"" + QuickMenu + "\"" +
                    ",\"PropertyPaymentMenu\":\"" + PropertyPaymentMenu + "\"" +
                    ",\"PropertyServiceMenu\":\"" + PropertyServiceMenu + "\"" +
                    ",\"ParkServiceMenu\":\"" + ParkServiceMenu + "\"" +
                    ",\"CenterMenu\":\"" + CenterMenu + "\"" +
                    ",\"CenterMenuFirstDisplay\":\"" + CenterMenuFirstDisplay + "\"" +
                    ",\"OneTouchMenu\":\"" + OneTouchMenu + "\"" +
                    ",\"SearchTag\":\"" + SearchTag + "\"" +
                    ",\"ConnectMode\":" + ConnectMode +
                    ",\"DoorMenu\":\"" + DoorMenu + "\"" +
                    "}";
        }
    }
}
