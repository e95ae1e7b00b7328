/*
 * Holds one map view (name, latitude, longitude, bearing, pixel x and y, zoom) and loads a list of
 * them from native code. findCurrent passes the hole index, zoom, screen and ad view sizes and
 * host DPI to native code, which returns XML. parseXml hands that XML and a SAX handler to
 * XmlParser.parseFast. The handler starts a list at maps, adds a Map per map element and sets its
 * fields from the child text. There are no setters, so values come only from this parsing.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Map {
	
	private String mName;
	
	private double mLatitude;
	
	private double mLongitude;
	
	private double mBearing;
	
	private int mX;
	
	private int mY;
	
	private int mZoom;
	
	public String getName() {
		return mName;
	}
	
	public double getLatitude() {
		return mLatitude;
	}
	
	public double getLongitude() {
		return mLongitude;
	}
	
	public double getBearing() {
		return mBearing;
	}
	
	public int getX() {
		return mX;
	}
	
	public int getY() {
		return mY;
	}
	
	public int getZoom() {
		return mZoom;
	}
	
	public static List<Map> findCurrent(int holeIndex, int zoom, int screenWidth, int screenHeight, int adViewHeight, double hostDpi) {
		String xml = nativeFind(holeIndex, zoom, screenWidth, screenHeight, adViewHeight, hostDpi);
		return parseXml(xml);
	}
	
	/**
	 * Returns null instead of an empty list when parsing throws, so callers must check for null.
	 */
	private static List<Map> parseXml(String xml) {
		List<Map> result = null;
		try {
			XmlHandler parser = new XmlHandler();
			XmlParser.parseFast(xml, parser);
			result = parser.getResult();
		} catch (Exception e) {
			L.i(e.getMessage());
		}
		return result;
	}
	
	private static native String nativeFind(int holeIndex, int zoom, int screenWidth, int screenHeight, int adViewHeight, double hostDpi);

	private static class XmlHandler extends DefaultHandler {

		private List<Map> mResult;
		private String mNode;
		private String mCharacters;
		private Map mCurrent;

		public List<Map> getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// The maps element must open before any map, otherwise mResult is null, the add throws
			// and parseXml returns null.
			if (localName.equals("maps")) {
				mResult = new ArrayList<Map>();
			} else if (localName.equals("map")) {
				mCurrent = new Map();
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			// Reset at each start tag, so at a closing tag mCharacters holds only the text read
			// since the most recent opening tag.
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (mCharacters != null) {
				if (mNode.equals("name")) {
					// The name text is stored as is, with no trimming. x, y and zoom go through
					// Integer.parseInt, so a value such as 12.5 throws and the whole list comes
					// back null.
					mCurrent.mName = mCharacters;
				} else if (mNode.equals("latitude")) {
					mCurrent.mLatitude = Double.parseDouble(mCharacters);
				} else if (mNode.equals("longitude")) {
					mCurrent.mLongitude = Double.parseDouble(mCharacters);
				} else if (mNode.equals("bearing")) {
					mCurrent.mBearing = Double.parseDouble(mCharacters);
				} else if (mNode.equals("x")) {
					mCurrent.mX = Integer.parseInt(mCharacters);
				} else if (mNode.equals("y")) {
					mCurrent.mY = Integer.parseInt(mCharacters);
				} else if (mNode.equals("zoom")) {
					mCurrent.mZoom = Integer.parseInt(mCharacters);
				}
			}
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Each call appends to earlier text, so all chunks since the latest start tag are kept.
			String chunk = new String(ch, start, length);
			mCharacters = mCharacters == null ? chunk : mCharacters + chunk;
		}
	}
}
