/*
 * Loads scoring types from XML produced by a native call, using the platform SAX parser with the
 * nested handler, and offers lookups by name and by id. The handler creates the list at the
 * scoringTypes tag, adds one object per scoringType tag, and fills id and name from leaf elements.
 * findAll returns null when parsing fails, and the lookup helpers expect a non-null list.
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

public class ScoringType {

	private int mId;
	
	private String mName;
	
	public int getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public String toString() {
		return mName;
	}	
	
	/**
	 * Exact, case-sensitive match against the stored name, which is the value Core.T returned;
	 * gives the first match or null.
	 */
	public static ScoringType findByName(List<ScoringType> scoringTypes, String val) {
		for(ScoringType scoringType : scoringTypes) {
			if(scoringType.getName().equals(val)) {
				return scoringType;
			}
		}
		return null;
	}
	
	/**
	 * Returns the list position, not the object: for ids [3, 5] and val 5 the result is 1, and -1
	 * when no id matches.
	 */
	public static int indexOfValue(List<ScoringType> scoringTypes, int val) {
		for(int i = 0; i < scoringTypes.size(); i++) {
			if(val == scoringTypes.get(i).getId()) {
				return i;
			}
		}
		return -1;
	}
	
	public static List<ScoringType> findAll() {
		String xml = nativeFindAll();
		return parseXml(xml);
	}
	
    /**
     * Builds a fresh SAX parser on every call and reads the string through a StringReader; any
     * exception is logged with L.i and null is returned.
     */
    private static List<ScoringType> parseXml(String xml) {
    	List<ScoringType> list = null;

        try {
            XmlHandler xmlHandler = new XmlHandler();
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(xmlHandler);
            InputSource inputSource = new InputSource(new StringReader(xml));
            xmlReader.parse(inputSource);        
            list = xmlHandler.getResult();   		            
    	} catch(Exception e) {
    		L.i(e.getMessage());
    	}
     
        return list;
    }

	private static class XmlHandler extends DefaultHandler {
		private List<ScoringType> mResult;
		private ScoringType mCurrent;
		/**
		 * Starts null, so characters ignores text before the first leaf element; after any end tag
		 * it is empty rather than null.
		 */
		private String mNode;
		private String mCharacters;

		public List<ScoringType> getResult() {
			return mResult;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if(localName.equals("scoringTypes")) {
				mResult = new ArrayList<ScoringType>();
			} else if(localName.equals("scoringType")) {
				mCurrent = new ScoringType();
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// For <name>Match</name> the joined text goes through Core.T; id text must parse as an
			// int or the exception ends parsing.
			if(mCharacters != null) {
				if(mNode.equals("id")) {
					mCurrent.mId = Integer.parseInt(mCharacters);
				} else if(mNode.equals("name")) {
					mCurrent.mName = Core.T(mCharacters);
				}
			}
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Text is gathered only once mNode is set, and joined across calls because SAX may
			// deliver one value in pieces.
			if(mNode != null) {
				mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
			}
		}		
	}

    private static native String nativeFindAll();
}
