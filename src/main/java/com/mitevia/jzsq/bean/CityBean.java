/*
 * Stores six id-and-name pairs as strings, for city, area, community, floor, storey and room, each
 * with a plain setter. Nothing ties one level to another or checks that an id matches its name, so
 * any pair that was not filled reads null.
 */
package com.mitevia.jzsq.bean;

/**
 * One level of the address pickers (city, area, community, floor, storey, room): each parser fills
 * the id and name of its own level.
 */
public class CityBean {
	/**
	 * Ids are Strings, so they are kept and compared as text: "01" and "1" are different ids, and
	 * this class never parses an id to a number.
	 */
	private String cityid;
	private String cityname;
	private String areaid;
	private String areaname;
	private String communityid;
	private String communityname;
	private String floorid;
	private String floorname;
	private String storeyid;
	private String storeyname;
	private String roomid;
	private String roomname;

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getCommunityid() {
		return communityid;
	}

	public void setCommunityid(String communityid) {
		this.communityid = communityid;
	}

	public String getCommunityname() {
		return communityname;
	}

	public void setCommunityname(String communityname) {
		this.communityname = communityname;
	}

	public void setFloorid(String floorid) {
		this.floorid = floorid;
	}

	public void setFloorname(String floorname) {
		this.floorname = floorname;
	}

	public void setStoreyid(String storeyid) {
		this.storeyid = storeyid;
	}

	public void setStoreyname(String storeyname) {
		this.storeyname = storeyname;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}
}
