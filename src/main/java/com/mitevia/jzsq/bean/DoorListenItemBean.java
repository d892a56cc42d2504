/*
 * Holds one door row as plain fields: house name, door number, door type, building id, a flag
 * marking the row as a building, and the listen flag, each with a getter and a setter.
 */
package com.mitevia.jzsq.bean;

/**
 * A door in the door list, and whether the user listens to its calls.
 */
public class DoorListenItemBean {
	private String houseName;
	private String doorNumber;
	/**
	 * doorType and buildId are ints stored as given. 0 is also their value when never set, so a 0
	 * does not show whether a value was received.
	 */
	private int doorType;
	private int buildId;
	private boolean isBuilding;
	private boolean isListen;

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getDoorNumber() {
		return doorNumber;
	}

	public void setDoorNumber(String doorNumber) {
		this.doorNumber = doorNumber;
	}

	public int getDoorType() {
		return doorType;
	}

	public void setDoorType(int doorType) {
		this.doorType = doorType;
	}

	public int getBuildId() {
		return buildId;
	}

	public void setBuildId(int buildId) {
		this.buildId = buildId;
	}

	public boolean getIsBuilding() {
		return isBuilding;
	}

	public void setIsBuilding(boolean isBuilding) {
		this.isBuilding = isBuilding;
	}

	public boolean getIsListen() {
		return isListen;
	}

	public void setIsListen(boolean isListen) {
		this.isListen = isListen;
	}
}
