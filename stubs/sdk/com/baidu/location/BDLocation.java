/*
 * Stand-in for the Baidu location SDK's BDLocation: one location result, with its type (a Type*
 * constant) and coordinates.
 */
package com.baidu.location;

public class BDLocation {
	/** No location could be determined from what the device offers (no fix). */
	public static final int TypeCriteriaException = 62;
	/** The network request to the location server failed. */
	public static final int TypeNetWorkException = 63;
	/** The location server could not answer. */
	public static final int TypeServerError = 167;

	private int locType;
	private double latitude;
	private double longitude;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
