package com.mitevia.jzsq.bean;

/**
 * An entry of StaticBean.bleBleMACNA, the Bluetooth MAC addresses known by door name.
 */
public class MacByNameBean {
}
