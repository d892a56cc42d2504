/*
 * Wraps a list of ClientCodeBean entries with the property company id and an EKey. Because EKey is
 * declared as Object, any value type can be stored there, and callers must check or cast it
 * themselves.
 */
package com.mitevia.jzsq.bean;

import com.mitevia.requestmanger.bean.BaseBean;

import java.util.List;

public class ClientCodeListBean extends BaseBean {

    private int PropertyCompanyID;
    private Object EKey;
    private List<ClientCodeBean> ClientCodes;

    public int getPropertyCompanyID() {
        return PropertyCompanyID;
    }

    public void setPropertyCompanyID(int PropertyCompanyID) {
        this.PropertyCompanyID = PropertyCompanyID;
    }

    public Object getEKey() {
        return EKey;
    }

    public void setEKey(Object EKey) {
        this.EKey = EKey;
    }

    /**
     * Returns the stored list itself, which is null until setClientCodes is called.
     */
    public List<ClientCodeBean> getClientCodes() {
        return ClientCodes;
    }

    public void setClientCodes(List<ClientCodeBean> ClientCodes) {
        this.ClientCodes = ClientCodes;
    }

}
