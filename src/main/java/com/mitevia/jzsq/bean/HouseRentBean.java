package com.mitevia.jzsq.bean;

/**
 * A city, area or community in the house rent and sale filters.
 */
public class HouseRentBean {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
