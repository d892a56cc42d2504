/*
 * Holds an app configuration: integer switch-mode, centre-location, connect-mode and
 * show-community-name settings, a search tag, an app title and a list of BottomMenuBean common
 * menus. It adds only plain getters and setters to BaseBean.
 */
package com.mitevia.jzsq.bean;

import com.mitevia.requestmanger.bean.BaseBean;

import java.util.List;

public class AppConfigBean extends BaseBean {

    private int SwitchMode;
    private int CenterLocation;
    private int ConnectMode;
    private String SearchTag;
    private String AppTitle;
    /**
     * An int rather than a boolean, so what each value means is decided by the callers that read
     * it.
     */
    private int IsShowCommunityName;
    /**
     * Null until setCommonMenus is called; the getter returns the stored list itself.
     */
    private List<BottomMenuBean> CommonMenus;

    public int getSwitchMode() {
        return SwitchMode;
    }

    public void setSwitchMode(int switchMode) {
        SwitchMode = switchMode;
    }

    public int getCenterLocation() {
        return CenterLocation;
    }

    public void setCenterLocation(int centerLocation) {
        CenterLocation = centerLocation;
    }

    public int getConnectMode() {
        return ConnectMode;
    }

    public void setConnectMode(int connectMode) {
        ConnectMode = connectMode;
    }

    public String getSearchTag() {
        return SearchTag;
    }

    public void setSearchTag(String searchTag) {
        SearchTag = searchTag;
    }

    public String getAppTitle() {
        return AppTitle;
    }

    public void setAppTitle(String appTitle) {
        AppTitle = appTitle;
    }

    public int getIsShowCommunityName() {
        return IsShowCommunityName;
    }

    public void setIsShowCommunityName(int isShowCommunityName) {
        IsShowCommunityName = isShowCommunityName;
    }

    public List<BottomMenuBean> getCommonMenus() {
        return CommonMenus;
    }

    public void setCommonMenus(List<BottomMenuBean> commonMenus) {
        CommonMenus = commonMenus;
    }

}
