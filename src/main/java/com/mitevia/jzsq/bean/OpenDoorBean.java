/*
 * Holds the details of one door opening: two int type codes, a time, door and inner-door numbers
 * and a password, all as private fields behind plain accessors.
 */
package com.mitevia.jzsq.bean;

import java.io.Serializable;

public class OpenDoorBean implements Serializable{

	/**
	 * The fixed value 1L lets Java serialization read back instances written earlier, as long as
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	// 开门类型
	private int OpenDoorType;
	// 连接类型
	private int ConnectType;
	// 开门时间
	private String OpenDoorTime;
	// 门号
	private String DoorNumber;
	// 内门
	private String OpenInnerNumber;
	// 密码
	private String OpenPwd;
	
	public int getOpenDoorType() {
		return OpenDoorType;
	}
	public void setOpenDoorType(int openDoorType) {
		OpenDoorType = openDoorType;
	}
	public int getConnectType() {
		return ConnectType;
	}
	public void setConnectType(int connectType) {
		ConnectType = connectType;
	}
	public String getOpenDoorTime() {
		return OpenDoorTime;
	}
	public void setOpenDoorTime(String openDoorTime) {
		OpenDoorTime = openDoorTime;
	}
	public String getDoorNumber() {
		return DoorNumber;
	}
	public void setDoorNumber(String doorNumber) {
		DoorNumber = doorNumber;
	}
	public String getOpenInnerNumber() {
		return OpenInnerNumber;
	}
	public void setOpenInnerNumber(String openInnerNumber) {
		OpenInnerNumber = openInnerNumber;
	}
	public String getOpenPwd() {
		return OpenPwd;
	}
	public void setOpenPwd(String openPwd) {
		OpenPwd = openPwd;
	}
}
