/*
 * Plain holder for a point's x and y as doubles and an int type, filled by the MapInfo XML handler
 * through its setters.
 */
package com.dalnotia.golfshotlibrary.models;

public class MapPoint {

	private double mX;

	private double mY;

	private int mType;

	public double getX() {
		return mX;
	}

	public void setX(double value) {
		mX = value;
	}

	public double getY() {
		return mY;
	}

	public void setY(double value) {
		mY = value;
	}

	public int getType() {
		return mType;
	}

	public void setType(int value) {
		mType = value;
	}
}
