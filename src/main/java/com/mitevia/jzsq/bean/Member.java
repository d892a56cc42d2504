/*
 * Holds one family member as four plain fields: an int ID, a name, a phone and an ID card number.
 * The getters and setters store and return them unchanged.
 */
package com.mitevia.jzsq.bean;

/**
 * A family member of the user.
 */
public class Member {
	private int ID;
	private String name;
	private String phone;
	// 身份证号
	private String personId;

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}
}
