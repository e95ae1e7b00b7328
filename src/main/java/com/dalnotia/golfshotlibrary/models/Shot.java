/*
 * Records, edits and lists golf shots by handing each request to native code, and rebuilds a
 * round's shots from the XML string that native code returns. getShots passes that XML to
 * parseXml, whose SAX handler creates one Shot per "shot" element and fills its fields from the
 * child elements. Shot fields are set only by that handler, so the getters are read-only views of
 * parsed data.
 */
package com.dalnotia.golfshotlibrary.models;

import android.location.Location;

import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The shot model class.
 * 
 */
public class Shot {

	private int		mClub;
	private int		mDirection;
	private int		mHoleNumber;
	private int		mYardage;
	private String	mId;

	/**
	 * Creates a shot from the given location.
	 * 
	 * @param club
	 *            the type of club used to hit the shot
	 * @param direction
	 *            the direction of the shot
	 * @param yardage
	 *            number of yards traveled
	 * @param startLocation
	 *            location from where shot was taken
	 * @param endLocation
	 *            location ball landed if known
	 */
	public static void addShot(int club, int direction, int yardage, Location startLocation, Location endLocation) {
		// A missing start or end location is passed on as the coordinates 0.0, 0.0.
		double startLatitude = startLocation != null ? startLocation.getLatitude() : 0.0;
		double startLongitude = startLocation != null ? startLocation.getLongitude() : 0.0;
		double endLatitude = endLocation != null ? endLocation.getLatitude() : 0.0;
		double endLongitude = endLocation != null ? endLocation.getLongitude() : 0.0;
		nativeAddShot(club, direction, yardage, startLatitude, startLongitude, endLatitude, endLongitude);
	}

	/**
	 * Returns null rather than an empty list whenever parsing fails, because parseXml catches
	 * every exception.
	 */
	public static List<Shot> getShots(String roundid) {
		String xml = nativeGetShots(roundid);
		return parseXml(xml);
	}

	public static void deleteShot(String shotId) {
		nativeDeleteShot(shotId);
	}

	public static void updateShot(String shotId, int distance, int club, int direction) {
		nativeUpdateShot(shotId, distance, club, direction);
	}

	public int getClub() {
		return mClub;
	}

	public int getDirection() {
		return mDirection;
	}

	public int getYardage() {
		return mYardage;
	}

	public int getHoleNumber() {
		return mHoleNumber;
	}

	public String getId() {
		return mId;
	}

	/**
	 * Any exception, such as a null xml string or a number that does not parse, is passed to L.i
	 * and the method returns null instead of a partial list.
	 */
	private static List<Shot> parseXml(String xml) {
		List<Shot> result = null;
		try {
			XmlHandler xmlHandler = new XmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception e) {
			L.i(e.getMessage());
		}
		return result;
	}

	private static class XmlHandler extends DefaultHandler {

		private List<Shot>	mResult;
		private String		mNode;
		private Shot		mCurrent;
		private String		mCharacters;

		public List<Shot> getResult() {
			return mResult;
		}

		@Override
		public void startElement(String namespaceUri, String localName, String rawName, Attributes attributes) throws SAXException {
			super.startElement(namespaceUri, localName, rawName, attributes);
			// The "shots" element must open before any "shot", because each shot is appended to
			// the list created here. Otherwise mResult is null, the add throws, and parseXml
			// returns null.
			if (localName.equals("shots")) {
				mResult = new ArrayList<Shot>();
			} else if (localName.equals("shot")) {
				mCurrent = new Shot();
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			// Resetting on every start discards whitespace or text seen before this element, so
			// only an element's own text reaches endElement.
			mCharacters = null;
		}

		@Override
		public void endElement(String namespaceUri, String localName, String rawName) throws SAXException {
			super.endElement(namespaceUri, localName, rawName);
			if (mCharacters != null) {
				if (mNode.equals("club")) {
					mCurrent.mClub = Integer.parseInt(mCharacters);
				} else if (mNode.equals("direction")) {
					mCurrent.mDirection = Integer.parseInt(mCharacters);
				} else if (mNode.equals("holeNumber")) {
					// The XML numbers holes from zero and the model from one. For example, 0
					// becomes hole 1.
					mCurrent.mHoleNumber = Integer.parseInt(mCharacters) + 1;
				} else if (mNode.equals("yardage")) {
					// Yardage may be fractional and is rounded to the nearest yard. For example,
					// "152.5" becomes 153.
					mCurrent.mYardage = Math.round(Float.parseFloat(mCharacters));
				} else if (mNode.equals("id")) {
					mCurrent.mId = mCharacters;
				}
			}
			// Clearing the node name means text after a closing tag matches no field in the next
			// endElement.
			mNode = "";
		}

		@Override
		public void characters(char ch[], int start, int length) throws SAXException {
			if (mNode != null) {
				// SAX may deliver one element's text in several chunks, so they are joined here.
				mCharacters = ((mCharacters == null) ? "" : mCharacters) + new String(ch, start, length);
			}
		}
	}

	private native static void nativeAddShot(int club, int direction, int yardage, double startLatitude, double startLongitude, double endLatitude,
			double endLongitude);

	private native static String nativeGetShots(String roundid);

	private native static void nativeDeleteShot(String shotId);

	private native static void nativeUpdateShot(String shotId, int distance, int club, int direction);
}
