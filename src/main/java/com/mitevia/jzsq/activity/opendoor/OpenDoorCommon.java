/*
 * Holds the shared integer codes for connection types, door types, door models and Bluetooth open
 * results. It also keeps process-wide mutable Bluetooth state and builds the open command string.
 */
package com.mitevia.jzsq.activity.opendoor;

public class OpenDoorCommon {
	
	public final static String openTimeFiveSecond = "05";

	public final static int OPENDOOR_CONNECT_TYPE_BLUE = 1;
	/**
	 * Connection types take the consecutive values 1, 2 and 3.
	 */
	public final static int OPENDOOR_CONNECT_TYPE_CARD = OPENDOOR_CONNECT_TYPE_BLUE + 1;
	public final static int OPENDOOR_CONNECT_TYPE_PSW = OPENDOOR_CONNECT_TYPE_CARD + 1;

	public final static int OPENDOOR_TYPE_VERTICAL_OR_WALL = 1;
	/**
	 * Evaluates to 1 + 2 = 3, and the next constant to 4, so 2 is skipped.
	 */
	public final static int OPENDOOR_TYPE_EMBEDDED_OR_SIMPL = OPENDOOR_TYPE_VERTICAL_OR_WALL + 2;
	public final static int OPENDOOR_TYPE_EMBEDDED_OR_WEB = OPENDOOR_TYPE_EMBEDDED_OR_SIMPL + 1;

	/**
	 * Codes 4 to 7 are the results that OpenDoorAnimatorPopWindow.stop displays; codes 8 to 13 are
	 * the Bluetooth link failures.
	 */
	public final static int BleDisconnected = 8;// 蓝牙断开连接
	public final static int BleScanFail = 9;// 扫描失败
	public final static int BleConnectFail = 10;// 蓝牙连接失败
	public final static int BleNoReply = 11;
	public final static int BleScanCharacterFail = 12;
	public final static int OpenBLENotMatch = 4;// 鉴权失败
	public final static int Ble133ErrorFail = 13;
	public final static int OpenBLEHardFail = 5;// 机器开门失败
	public final static int OpenBLEHardSuccess = 6;// 机器开门成功
	public final static int OpenBLEOverDue = 7;// 开门权限过期

	public final static int DOOR_MODEL_VERTICAL_OR_WALL = 1;
	public final static int DOOR_MODEL_VERTICAL_OR_WALL2 = DOOR_MODEL_VERTICAL_OR_WALL + 1;
	public final static int DOOR_MODEL_SIMPLE = DOOR_MODEL_VERTICAL_OR_WALL + 2;
	public final static int DOOR_MODEL_EMBEDDED = DOOR_MODEL_SIMPLE + 1;
	/**
	 * Evaluates to 3 + 8 = 11 rather than continuing the sequence after 4.
	 */
	public final static int DOOR_MODEL_NETEMBEDDED = DOOR_MODEL_SIMPLE + 8;
	
	/**
	 * These static fields are mutable, and every class in the process shares them.
	 */
	public static long LastBleTime = 0;
	public static int doorModel = DOOR_MODEL_VERTICAL_OR_WALL;

	public static int MixTimeDif = 20;
	
	public static boolean isConnectBled = false; 
	public static String LastBleMac = "";// 上次连接的蓝牙设备MAC

	/**
	 * For example, getOpenDoor(openTimeFiveSecond) returns "open:05s".
	 */
	public static String getOpenDoor(String opentime) {
		return "open:" + opentime + "s";
	}
}
