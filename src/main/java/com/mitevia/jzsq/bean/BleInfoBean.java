/*
 * Holds the Bluetooth door-lock details for one door: whether it can be opened, its door number,
 * two MAC address fields, type and model codes and a BLE name.
 */
package com.mitevia.jzsq.bean;

public class BleInfoBean {

    /**
     * Defaults to false, so a new instance reports the door as not openable; its getter is
     * getCanOpenDoor rather than an is-prefixed name.
     */
    boolean CanOpenDoor = false; // 是否可以开锁
    String doorNumber;
    /**
     * macAddress and BluetoothMac are separate fields set independently; nothing here keeps them
     * equal.
     */
    String macAddress;
    String BluetoothMac;
    int doorType;
    int doorModel;
    String bleName;

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public boolean getCanOpenDoor() {
        return CanOpenDoor;
    }

    public void setCanOpenDoor(boolean canOpenDoor) {
        CanOpenDoor = canOpenDoor;
    }

    public String getDoorNumber() {
        return doorNumber;
    }

    public void setDoorNumber(String doorNumber) {
        this.doorNumber = doorNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBluetoothMac() {
        return BluetoothMac;
    }

    public void setBluetoothMac(String bluetoothMac) {
        BluetoothMac = bluetoothMac;
    }

    public int getDoorType() {
        return doorType;
    }

    public void setDoorType(int doorType) {
        this.doorType = doorType;
    }

    public int getDoorModel() {
        return doorModel;
    }

    public void setDoorModel(int doorModel) {
        this.doorModel = doorModel;
    }

}
