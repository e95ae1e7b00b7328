/*
 * Holds one layup record (id, distance, club type) and moves records to and from native code.
 * findAll gets an XML string from native code and parses it with a SAX handler. The handler builds
 * one Layup per layup element under a layups root and fills its fields from the id, distance and
 * clubType child text. save sends the current field values back to native code. The id has no
 * setter, so a Layup made with new keeps the int default 0.
 */
package com.dalnotia.golfshotlibrary.models;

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

public class Layup {

	private int mId;

	private double mDistance;

	private int mClubType;

	public int getId() {
		return mId;
	}

	public double getDistance() {
		return mDistance;
	}

	public void setDistance(double value) {
		mDistance = value;
	}

	public int getClubType() {
		return mClubType;
	}

	public void setClubType(int value) {
		mClubType = value;
	}

	public void save() {
		nativeSave(mId, mDistance, mClubType);
	}

	public static List<Layup> findAll() {
		String xml = nativeFindAll();
		return parseXml(xml);
	}

	/**
	 * Any parse failure is logged and gives null rather than an empty list, including a badly
	 * formatted number in a child value.
	 */
	private static List<Layup> parseXml(String xml) {
		List<Layup> result = null;
		try {
			XmlHandler parser = new XmlHandler();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(parser);
			xr.parse(new InputSource(new StringReader(xml)));

			result = parser.getResult();
		} catch (Exception e) {
			L.i(e.getMessage());
		}
		return result;
	}

	private static native void nativeSave(int id, double distance, int clubType);

	private static native String nativeFindAll();

	private static class XmlHandler extends DefaultHandler {

		private List<Layup> mResult;
		private String mNode;
		private String mCharacters;
		private Layup mCurrent;

		public List<Layup> getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// The layups root must open first: a layup element before it finds mResult null, and
			// the resulting exception makes parseXml return null.
			if (localName.equals("layups")) {
				mResult = new ArrayList<Layup>();
			} else if (localName.equals("layup")) {
				mCurrent = new Layup();
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			// Cleared on every start tag so text from an earlier element never joins the next
			// child's value.
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if (mCharacters != null) {
				if (mNode.equals("id")) {
					mCurrent.mId = Integer.parseInt(mCharacters);
				} else if (mNode.equals("distance")) {
					mCurrent.mDistance = Double.parseDouble(mCharacters);
				} else if (mNode.equals("clubType")) {
					mCurrent.mClubType = Integer.parseInt(mCharacters);
				}
			}
			// Reset to the empty string rather than null, so text after the first closing tag is
			// still collected but matches no field name and is dropped.
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// mNode stays null until the first field element opens, so earlier text, such as
			// whitespace inside layups or layup, is ignored.
			if (mNode != null) {
				mCharacters = (mCharacters == null ? "" : mCharacters)
						+ new String(ch, start, length);
			}
		}
	}
}
