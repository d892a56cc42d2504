package com.mitevia.jzsq.bean;

import java.io.Serializable;

/**
 * A room, a fee item or a car park in a picker list. Car parks travel in Intent extras, so the
 * bean is Serializable.
 */
public class RoomBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String roomid;
	private String roomname;
	// 收费项目
	private String feeid;
	private String feename;
	// 收费项目只读
	private boolean readOnly;
	// 停车场可开电子发票
	private boolean isOpen;

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public String getFeeid() {
		return feeid;
	}

	public void setFeeid(String feeid) {
		this.feeid = feeid;
	}

	public String getFeename() {
		return feename;
	}

	public void setFeename(String feename) {
		this.feename = feename;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isIsOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
}
