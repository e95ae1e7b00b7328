/*
 * Holds the data for one hole view: distances to the green and to a target, green bearing and
 * depth, tee box and green back positions, screen points and a list of lat/lon segments.
 * findCurrent and getForHole both pass their arguments to native code that returns XML. parseXml
 * feeds that XML through XmlParser.parseFast to a SAX handler. The handler remembers the last
 * structural element opened and uses it to send each leaf value to the MapInfo itself, the latest
 * MapPoint or the latest segment Position.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MapInfo {

	private String mDistanceToGreenUnit;

	private double mDistanceToGreen;

	private double mDistanceUserToTarget;

	private double mDistanceGreenToTarget;

	private double mGreenBearing;

	private double mGreenDepth;

	/**
	 * Stays null until a tee box coordinate is set, so getTeebox returns null when the XML has
	 * neither teeboxLat nor teeboxLon.
	 */
	private Position mTeebox = null;

	private Position mGreenBack = null;

	private List<MapPoint> mMapPoints;

	private List<Position> mSegments;

	public double getDistanceToGreen() {
		return mDistanceToGreen;
	}

	public String getDistanceToGreenUnit() {
		return mDistanceToGreenUnit;
	}

	public double getDistanceUserToTarget() {
		return mDistanceUserToTarget;
	}

	public double getDistanceGreenToTarget() {
		return mDistanceGreenToTarget;
	}

	public double getGreenBearing() {
		return mGreenBearing;
	}

	public double getGreenDepth() {
		return mGreenDepth;
	}

	public Position getTeebox() {
		return mTeebox;
	}

	public Position getGreenBack() {
		return mGreenBack;
	}

	public void setTeeboxLat(double value) {
		// Created on first use so either coordinate may come first; both setters then write into
		// the same Position.
		if (mTeebox == null) {
			mTeebox = new Position();
		}
		mTeebox.setLatitude(value);
	}

	public void setTeeboxLon(double value) {
		if (mTeebox == null) {
			mTeebox = new Position();
		}
		mTeebox.setLongitude(value);
	}

	public void setGreenBackLat(double value) {
		if (mGreenBack == null) {
			mGreenBack = new Position();
		}
		mGreenBack.setLatitude(value);
	}

	public void setGreenBackLon(double value) {
		if (mGreenBack == null) {
			mGreenBack = new Position();
		}
		mGreenBack.setLongitude(value);
	}

	public List<MapPoint> getMapPoints() {
		return mMapPoints;
	}

	public List<Position> getSegments() {
		return mSegments;
	}

	public static MapInfo findCurrent(int defaultZoomLevel, int width,
			int height, double density, double latitude, double longitude,
			int x, int y) {
		String xml = nativeFindCurrent(defaultZoomLevel, width, height,
				density, latitude, longitude, x, y);
		return parseXml(xml);
	}

	public static MapInfo getForHole(int holeNum, int defaultZoomLevel,
			int width, int height, double density) {
		String xml = nativeGetMapInfoForHole(holeNum, defaultZoomLevel, width,
				height, density);
		return parseXml(xml);
	}

	/**
	 * Prints the stack trace as well as logging the message, then returns null on any failure.
	 */
	private static MapInfo parseXml(String xml) {
		MapInfo result = null;
		try {
			XmlHandler parser = new XmlHandler();
			
			XmlParser.parseFast(xml, parser);
			result = parser.getResult();
		} catch (Exception e) {
			e.printStackTrace();
			L.i(e.getMessage());
		}
		return result;
	}

	private static native String nativeFindCurrent(int defaultZoomLevel,
			int width, int height, double density, double latitude,
			double longitude, int x, int y);

	private static native String nativeGetMapInfoForHole(int holeNum,
			int defaultZoomLevel, int width, int height, double density);

	private static class XmlHandler extends DefaultHandler {

		private MapInfo mResult;
		private String mNode;
		private String mCharacters;
		/**
		 * Changed only by start tags, never by end tags. After a segment closes, later leaf
		 * elements still go to that segment, so MapInfo's own fields reach mResult only if they
		 * come before mapPoints and segments.
		 */
		private String mCurrentLevel;
		private MapPoint mCurrentMapPoint;
		private Position mCurrentSegment;

		public MapInfo getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (localName.equals("mapInfo")) {
				mResult = new MapInfo();
				mCurrentLevel = localName;
			} else if (localName.equals("mapPoints")) {
				mResult.mMapPoints = new ArrayList<MapPoint>();
				// The names mapPoints and segments match no branch in endElement, so text elements
				// placed directly in those containers are dropped.
				mCurrentLevel = localName;
			} else if (localName.equals("segments")) {
				mResult.mSegments = new ArrayList<Position>();
				mCurrentLevel = localName;
			} else if (localName.equals("mapPoint")) {
				mCurrentMapPoint = new MapPoint();
				// A mapPoint needs an enclosing mapPoints to have opened first, otherwise
				// mMapPoints is null, the add throws and the result is null. A segment needs
				// segments in the same way.
				mResult.mMapPoints.add(mCurrentMapPoint);
				mCurrentLevel = localName;
			} else if (localName.equals("segment")) {
				mCurrentSegment = new Position();
				mResult.mSegments.add(mCurrentSegment);
				mCurrentLevel = localName;
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (mCharacters != null) {
				// Example: inside a mapPoint, an x element with text 12.5 sets that point's X to
				// 12.5. The same x inside a segment matches neither lat nor lon and is ignored.
				if (mCurrentLevel.equals("mapInfo")) {
					if (mNode.equals("distanceToGreen")) {
						mResult.mDistanceToGreen = Double
								.parseDouble(mCharacters);
					} else if (mNode.equals("distanceToGreenUnit")) {
						mResult.mDistanceToGreenUnit = mCharacters;
					} else if (mNode.equals("distanceUserToTarget")) {
						mResult.mDistanceUserToTarget = Double
								.parseDouble(mCharacters);
					} else if (mNode.equals("distanceGreenToTarget")) {
						mResult.mDistanceGreenToTarget = Double
								.parseDouble(mCharacters);
					} else if (mNode.equals("greenBearing")) {
						mResult.mGreenBearing = Double.parseDouble(mCharacters);
					} else if (mNode.equals("greenDepth")) {
						mResult.mGreenDepth = Double.parseDouble(mCharacters);
					} else if (mNode.equals("teeboxLat")) {
						mResult.setTeeboxLat(Double.parseDouble(mCharacters));
					} else if (mNode.equals("teeboxLon")) {
						mResult.setTeeboxLon(Double.parseDouble(mCharacters));
					} else if (mNode.equals("greenBackLat")) {
						mResult.setGreenBackLat(Double
								.parseDouble(mCharacters));
					} else if (mNode.equals("greenBackLon")) {
						mResult.setGreenBackLon(Double
								.parseDouble(mCharacters));
					}
				} else if (mCurrentLevel.equals("mapPoint")) {
					if (mNode.equals("x")) {
						mCurrentMapPoint.setX(Double.parseDouble(mCharacters));
					} else if (mNode.equals("y")) {
						mCurrentMapPoint.setY(Double.parseDouble(mCharacters));
					} else if (mNode.equals("type")) {
						mCurrentMapPoint
								.setType(Integer.parseInt(mCharacters));
					}
				} else if (mCurrentLevel.equals("segment")) {
					if (mNode.equals("lat")) {
						mCurrentSegment
								.setLatitude(Double.parseDouble(mCharacters));
					} else if (mNode.equals("lon")) {
						mCurrentSegment
								.setLongitude(Double.parseDouble(mCharacters));
					}
				}
			}
			// Leaves mNode non-null, so text between elements is still appended but, being reset
			// at the next start tag, never reaches a field.
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Appends the text, so a value split across calls is kept whole.
			String chunk = new String(ch, start, length);
			mCharacters = mCharacters == null ? chunk : mCharacters + chunk;
		}
	}
}
