package com.mitevia.jzsq.bean;

/**
 * A Bluetooth door device found by a scan. The door screens only keep (and count) lists of it.
 */
public class Bluetoothdevice {
}
