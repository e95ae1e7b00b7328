/*
 * Plain mutable latitude and longitude pair in degrees; both start at 0 until set.
 */
package com.dalnotia.golfshotlibrary.models;

/**
 * A point on the ground, in degrees.
 */
public class Position {

	private double mLatitude;
	private double mLongitude;

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}
}
