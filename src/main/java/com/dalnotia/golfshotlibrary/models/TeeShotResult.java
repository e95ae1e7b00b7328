/*
 * Loads the list of tee shot results (an id and a display name) from a native call that returns
 * XML. It also offers lookups over such a list by id and by name, and maps an id to a string
 * resource. findAll parses the native answer with a SAX handler that writes id and name straight
 * into new objects. The getByName that takes no list calls findAll each time.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshot.R;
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

public class TeeShotResult {

	private int mId;
	private String mName;


	// Property accessors
	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Linear scan that returns the position of the first result whose id equals value, or -1 when
	 * none does or the list is empty.
	 */
	public static int indexOfValue(List <TeeShotResult> teeShotResults, int value) {
		for(int i = 0; i < teeShotResults.size(); i++){
			if(value == teeShotResults.get(i).getId()){
				return i;
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		return mName;
	}

	public static TeeShotResult getByName(List<TeeShotResult> teeShotResults, String name) {
		for (TeeShotResult result : teeShotResults) {
			// Names match ignoring case. Asking for the translated "Right" also matches a result
			// whose name equals the translated "Rgt". The first match in list order wins, and null
			// comes back if none matches.
			if (result.getName().equalsIgnoreCase(name) || (name.equalsIgnoreCase(Core.T("Right")) && result.getName().equalsIgnoreCase(Core.T("Rgt")))) {
				return result;
			}
		}
		return null;
	}

	public static TeeShotResult getByName(String name) {
		// A fresh native fetch and parse runs on every call; findAll yields null if parsing fails.
		List<TeeShotResult> teeShotResults = findAll();
		return getByName(teeShotResults, name);
	}

	/**
	 * Gets a Golf Shot defined string based on a given tee shot result id.
	 * 
	 * @param id tee shot result id
	 * @return {@link String} the string associated with the given tee shot result id
	 */
	public static String getTextString(int id) {
		String s;

		// Ids 0 to 4 map to Short, Left, Hit, RightFull and Long in that id order; any other id
		// gives an empty string.
		switch (id) {
		case 0:
			s = Core.string(R.string.Short);
			break;
		case 1:
			s = Core.string(R.string.Left);
			break;
		case 3:
			s = Core.string(R.string.RightFull);
			break;
		case 4:
			s = Core.string(R.string.Long);
			break;
		case 2:
			s = Core.string(R.string.Hit);
			break;
		default:
			s = "";
		}

		return s;
	}

	public static List<TeeShotResult> findAll() {
		String response = nativeFindAll();
		return parseXml(response);
	}

	private static List<TeeShotResult> parseXml(String xml) {
		List<TeeShotResult> result = null;

		try {
			XmlHandler xmlHandler = new XmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			final XMLReader reader = sp.getXMLReader();
			reader.setContentHandler(xmlHandler);
			// A malformed document or a non-numeric id throws into the catch below, so the whole
			// result becomes null.
			reader.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception e) {
			L.i(e.getMessage());
		}

		return result;
	}



	// JNI
	private static native String nativeFindAll();



	private static class XmlHandler extends DefaultHandler {
		private List<TeeShotResult> mResult;
		private TeeShotResult mCurrent;
		private String mNode;
		private String mCharacters;



		public List<TeeShotResult> getResult() {
			return mResult;
		}



		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("teeShotResults")) {
				mResult = new ArrayList<TeeShotResult>();
			}
			else if (localName.equals("teeShotResult")) {
				mCurrent = new TeeShotResult();
				mResult.add(mCurrent);
			}
			else {
				mNode = localName;
			}
			// Reset on each start tag so whitespace between elements doesn't stick to the next
			// field's text.
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);

			if (mCharacters != null) {
				if (mNode.equals("id")) {
					mCurrent.mId = Integer.parseInt(mCharacters);
				}
				else if (mNode.equals("name")) {
					// Names are stored after passing through Core.T, so getByName compares against
					// those stored values.
					mCurrent.mName = Core.T(mCharacters);
				}
			}

			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (mNode != null) {
				mCharacters = (mCharacters != null ? mCharacters : "") + new String(ch, start, length);
			}
		}

	}

}
