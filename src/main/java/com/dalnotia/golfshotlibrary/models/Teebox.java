/*
 * Loads the tee boxes of a course from native calls that return XML, either by course id or by
 * current course index, and exposes each one's name, color and yardage. Both finders send the
 * string through parseXml, which hands it to XmlParser.parseFast with a SAX handler that fills the
 * private fields. A Teebox also serves as a preference entry whose entry and value are both its
 * name.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.activities.BasePreferenceActivity;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Teebox implements BasePreferenceActivity.PreferenceEntry {

	private String mName;
	private String mColor;
	/**
	 * Stays 0 when the yardage element is missing or its text is not an integer.
	 */
	private int mYardage = 0;



	// Property accessors
	public String getName() {
		return mName;
	}

	public String getColor() {
		return mColor;
	}

	@Override
	public String toString() {
		return mName;
	}

	public int getYardage() {
		return mYardage;
	}

	public static List<Teebox> findByCourseId(String courseId) {
		String response = nativeFindByCourseId(courseId);
		return parseXml(response);
	}

	public static List<Teebox> findCurrent(int courseIndex) {
		String response = nativeFindCurrent(courseIndex);
		return parseXml(response);
	}

	private static List<Teebox> parseXml(String xml) {
		List<Teebox> result = null;

		try {
			XmlHandler xmlHandler = new XmlHandler();
			// Any exception during parsing is caught below and yields null instead of a list.
			XmlParser.parseFast(xml, xmlHandler);
			result = xmlHandler.getResult();
		} catch (Exception e) {
			L.i(e.getMessage());
		}

		return result;
	}



	// JNI
	private static native String nativeFindByCourseId(String courseId);

	private static native String nativeFindCurrent(int courseIndex);



	private static class XmlHandler extends DefaultHandler {
		private List<Teebox> mResult;
		private Teebox mCurrent;
		private String mNode;
		private String mCharacters;



		public List<Teebox> getResult() {
			return mResult;
		}



		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (localName.equals("teeboxes")) {
				mResult = new ArrayList<Teebox>();
			}
			else if (localName.equals("teebox")) {
				mCurrent = new Teebox();
				mResult.add(mCurrent);
			}
			else {
				mNode = localName;
			}
			// Clearing here discards the whitespace collected between elements, since characters
			// appends unconditionally in this handler.
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			if (mCharacters != null) {
				if (mNode.equals("name")) {
					mCurrent.mName = mCharacters;
				}
				else if (mNode.equals("color")) {
					mCurrent.mColor = mCharacters;
				}
				else if (mNode.equals("yardage")) {
					try {
						// A non-integer yardage is ignored without failing the parse, unlike the
						// numeric fields of Target and TeeShotResult.
						mCurrent.mYardage = Integer.parseInt(mCharacters);
					}
					catch (Exception e) {}
				}

			}

			// After a field closes, the empty node name keeps the closing teebox tag from matching
			// a field.
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String chunk = new String(ch, start, length);
			mCharacters = mCharacters == null ? chunk : mCharacters + chunk;
		}

	}

	/**
	 * This method must be implemented to act as a wrapper for the unique item
	 * 
	 * @return {@link String} the entry of this {@link BasePreferenceActivity.PreferenceEntry} item
	 */
	@Override
	public String getEntry() {
		return this.getName();
	}

	/**
	 * This method must be implemented to act as a wrapper for the unique item
	 * 
	 * @return {@link String} the entry value of this {@link BasePreferenceActivity.PreferenceEntry} item
	 */
	@Override
	public String getEntryValue() {
		return this.getName();
	}

}
