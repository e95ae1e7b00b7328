/*
 * Builds the list of scoring systems from an XML string returned by a native call, and offers
 * lookups over that list. findAll fetches the XML, parseXml feeds it to the nested SAX handler,
 * and the handler creates one object per scoringSystem element, filling its id and name from child
 * elements. Instances also serve as preference entries, with the name as the shown label and the
 * id as the stored value.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.activities.BasePreferenceActivity;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScoringSystem implements BasePreferenceActivity.PreferenceEntry {
	public static final int SCORING_SYSTEM_STROKE    = 0;
	public static final int SCORING_SYSTEM_STABLEFORD= 1;

	private int mId;
	
	private String mName;
	
	@Override
	public String getEntry() {
		return getName();
	}

	@Override
	public String getEntryValue() {
		return Integer.toString(getId());
	}	
	
	public int getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	@Override
	public String toString() {
		return mName;
	}	
	
	/**
	 * Returns null rather than a list when parsing fails; see parseXml.
	 */
	public static List<ScoringSystem> findAll() {
		String xml = nativeFindAll();
		return parseXml(xml);
	}
	
	/**
	 * Matches ignoring case, so "STROKE" finds a system named "Stroke"; the first match wins, null
	 * if none, and the list must be non-null.
	 */
	public static ScoringSystem findByName(List<ScoringSystem> scoringSystems, String scoringName) {
		for(ScoringSystem scoringSystem : scoringSystems) {
			if(scoringSystem.getName().equalsIgnoreCase(scoringName)) {
				return scoringSystem;
			}
		}
		return null;		
	}
	
	public static ScoringSystem findById(List<ScoringSystem> scoringSystems, int scoringSystemId) {
		for(ScoringSystem scoringSystem : scoringSystems) {
			if(scoringSystem.getId() == scoringSystemId) {
				return scoringSystem;
			}
		}
		return null;
	}
	
    /**
     * Any exception during parsing, including id text that Integer.parseInt rejects, is caught and
     * its message passed to L.i, so the method returns null. A document without a scoringSystems
     * root also yields null from getResult.
     */
    private static List<ScoringSystem> parseXml(String xml) {
    	List<ScoringSystem> list = null;
    	
    	try {
    		XmlHandler xmlHandler = new XmlHandler();
    		XmlParser.parseFast(xml, xmlHandler);
    		list = xmlHandler.getResult();   		
    	} catch(Exception e) {
    		L.i(e.getMessage());
    	}
     
        return list;
    }

	/**
	 * Tracks the current leaf element in mNode and its text in mCharacters; a scoringSystem
	 * element must sit inside scoringSystems, because only the root tag creates the list.
	 */
	private static class XmlHandler extends DefaultHandler {
		private List<ScoringSystem> mResult;
		private ScoringSystem mCurrent;
		private String mNode = "";
		private String mCharacters;

		public List<ScoringSystem> getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if(localName.equals("scoringSystems")) {
				mResult = new ArrayList<ScoringSystem>();
			} else if(localName.equals("scoringSystem")) {
				mCurrent = new ScoringSystem();
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			// Clears text gathered so far, so whitespace before a child tag is not prefixed to
			// that child's value.
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// For <id>2</id> this sets mId to 2; name text goes through Core.T before it is
			// stored.
			if(mCharacters != null) {
				if(mNode.equals("id")) {
					mCurrent.mId = Integer.parseInt(mCharacters);
				} else if(mNode.equals("name")) {
					mCurrent.mName = Core.T(mCharacters);
				}
			}
			// Reset so that a closing container tag, seen with mNode empty, assigns nothing.
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			String text = new String(ch, start, length);
			// SAX may split one text node across several calls, so the pieces are joined.
			mCharacters = mCharacters == null ? text : mCharacters + text;
		}
	}
	
    private static native String nativeFindAll();
}
