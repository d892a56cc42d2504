/*
 * Holds the data for confirming a door-access authorisation: a door number, a user id, an
 * authorisation pool array and a user token, in package-private fields with plain accessors.
 */
package com.mitevia.jzsq.bean;

public class AuthConfirmBean {

    String     DoorNumber; // 临时密码授权的门禁序列号 （门禁序列号）
    String       UserId;     //操作的使用者id    （用户id）
    Object[]      AuthPoolList; // 授权池字典 （authId + userToKen）

    /**
     * Sets three fields only. UserToken stays null until setUserToken is called, and the array is
     * stored by reference, so later changes to it show through getAuthPoolList.
     */
    public AuthConfirmBean(String doorNumber, String userId,
                           Object[] authPoolList) {
        super();
        DoorNumber = doorNumber;
        UserId = userId;
        AuthPoolList = authPoolList;
    }

    public AuthConfirmBean() {

    }

    public String getDoorNumber() {
        return DoorNumber;
    }

    public void setDoorNumber(String doorNumber) {
        DoorNumber = doorNumber;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public Object[] getAuthPoolList() {
        return AuthPoolList;
    }

    public void setAuthPoolList(Object[] authPoolList) {
        AuthPoolList = authPoolList;
    }

    public String getUserToken() {
        return UserToken;
    }

    public void setUserToken(String userToken) {
        UserToken = userToken;
    }

    String UserToken;


}
