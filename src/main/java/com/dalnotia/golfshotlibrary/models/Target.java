/*
 * Fetches the targets for a latitude/longitude through a native call that answers with XML, then
 * turns that XML into Target objects with a SAX handler. findCurrent passes the string to
 * parseXml, which drives XmlHandler. The handler writes each Target's private fields directly as
 * each field element closes. Targets sort by sort distance, largest first, then by name.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.interop.Core;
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

public class Target implements Comparable<Target> {

	private boolean mShowDistance;
	private String mName;
	private double mDistance;
	private String mUnit;
	private int mType;
	/**
	 * Used only for ordering in compareTo; it has no getter.
	 */
	private double mSortDistance;



	// Property accessors
	public String getName() {
		return mName;
	}

	public double getDistance() {
		return mDistance;
	}

	public String getUnit() {
		return mUnit;
	}

	public int getType() {
		return mType;
	}

	public boolean getShowDistance() {
		return mShowDistance;
	}

	public void setShowDistance(boolean value) {
		mShowDistance = value;
	}

	@Override
	public int compareTo(Target another) {
		// A larger sort distance sorts first. For 150 against 100, the 150 target returns -1 and
		// comes before. Equal distances fall back to ascending name order, which needs both names
		// set.
		return (mSortDistance < another.mSortDistance ? 1 : mSortDistance > another.mSortDistance ? -1 : mName.compareTo(another.mName));
	}


	public static List<Target> findCurrent(double latitude, double longitude) {
		String response = nativeFindCurrent(latitude, longitude);
		return parseXml(response);
	}

	private static List<Target> parseXml(String xml) {
		List<Target> result = null;

		try {
			XmlHandler xmlHandler = new XmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			final XMLReader reader = sp.getXMLReader();
			reader.setContentHandler(xmlHandler);
			// Any parse failure, including a NumberFormatException from a field value, lands in
			// the catch below, so the caller gets null rather than a partial list.
			reader.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception e) {
			L.i(e.getMessage());
		}

		return result;
	}



	// JNI
	private static native String nativeFindCurrent(double latitude, double longitude);



	/**
	 * Builds one Target per target element. mNode holds the name of the innermost field element,
	 * and mCharacters holds the text gathered for it since the last start tag.
	 */
	private static class XmlHandler extends DefaultHandler {
		private List<Target> mResult;
		private Target mCurrent;
		private String mNode;
		private String mCharacters;



		public List<Target> getResult() {
			return mResult;
		}



		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("targets")) {
				mResult = new ArrayList<Target>();
			}
			else if (localName.equals("target")) {
				mCurrent = new Target();
				mResult.add(mCurrent);
			}
			else {
				mNode = localName;
			}
			// Clearing here drops whitespace gathered between elements, so a field's value is only
			// the text after its own start tag.
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);

			if (mCharacters != null) {
				if (mNode.equals("name")) {
					mCurrent.mName = Core.T(mCharacters);
				}
				else if (mNode.equals("distance")) {
					mCurrent.mDistance = Double.parseDouble(mCharacters);
				}
				else if (mNode.equals("unit")) {
					mCurrent.mUnit = mCharacters;
				}
				else if (mNode.equals("type")) {
					mCurrent.mType = Integer.parseInt(mCharacters);
				}
				else if (mNode.equals("showDistance")) {
					// Any non-zero integer means true: "1" or "2" gives true, "0" gives false.
					mCurrent.mShowDistance = Integer.parseInt(mCharacters) != 0;
				}
				else if (mNode.equals("sortDistance")) {
					mCurrent.mSortDistance = Double.parseDouble(mCharacters);
				}
			}

			// The empty node name keeps later end tags, such as the closing target tag, from
			// matching a field again.
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text before the first field element is skipped while mNode is still null. Text may
			// arrive in several chunks, hence the appending.
			if (mNode != null) {
				mCharacters = (mCharacters != null ? mCharacters : "") + new String(ch, start, length);
			}
		}

	}

}
