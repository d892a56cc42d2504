package com.mitevia.jzsq.bean;

/**
 * An id with a name: a community, a city, a category or a car. dependId holds the id of the
 * parent row (a community's city id) or a flag the caller gives it (a car's lock state).
 */
public class IdNameBean implements Cloneable {
	private int id;
	private String name;
	private int dependId;
	private String cityName;
	// 拼音首字母, used to sort and group the rows
	private String sortLetter;

	public IdNameBean() {
	}

	public IdNameBean(int id, String name) {
		this.id = id;
		this.name = name;
	}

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

	public int getDependId() {
		return dependId;
	}

	public void setDependId(int dependId) {
		this.dependId = dependId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	/**
	 * A copy of this bean: all fields are ints or Strings, so the field-by-field copy of
	 * Object.clone shares nothing that can be changed through the copy.
	 */
	@Override
	public IdNameBean clone() {
		try {
			return (IdNameBean) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cloneable is implemented, so this cannot happen
			throw new AssertionError(e);
		}
	}
}
