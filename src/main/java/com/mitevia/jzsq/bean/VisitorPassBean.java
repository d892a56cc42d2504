/*
 * Holds one visitor pass as plain fields: id, access code, visit time and room, visitor name and
 * count, reason, whether the visitor drives, car number, area, owner and contact. It is
 * Serializable so that a whole pass can be passed in an Intent extra. Nothing is checked, so carNo
 * can be set while drive is false.
 */
package com.mitevia.jzsq.bean;

import java.io.Serializable;

/**
 * A visitor pass. Passed in Intent extras ("passInfo").
 */
public class VisitorPassBean implements Serializable {
	/**
	 * Fixed at 1 so passes serialized by another build of this class still read back, with any new
	 * fields taking their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	// 通行码
	private String accessCode;
	private String visitTime;
	private String visitRoom;
	private String visitorName;
	/**
	 * visitorNum is an int with no lower bound checked, and it reads 0 until it is set.
	 */
	private int visitorNum;
	private String visitReason;
	private boolean drive;
	private String carNo;
	private String areaName;
	private String ownerName;
	private String contactName;
	private String contactPhone;

	public void setId(int id) {
		this.id = id;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public String getVisitRoom() {
		return visitRoom;
	}

	public void setVisitRoom(String visitRoom) {
		this.visitRoom = visitRoom;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public int getVisitorNum() {
		return visitorNum;
	}

	public void setVisitorNum(int visitorNum) {
		this.visitorNum = visitorNum;
	}

	public String getVisitReason() {
		return visitReason;
	}

	public void setVisitReason(String visitReason) {
		this.visitReason = visitReason;
	}

	public boolean isDrive() {
		return drive;
	}

	public void setDrive(boolean drive) {
		this.drive = drive;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
}
