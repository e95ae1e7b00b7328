/*
 * Loads the region list from native code as XML and maps each <region> to a SyncRegion holding a
 * country code and a state code. Instance methods pass that pair back to native code, either to
 * mark the region for sync or to read its last-modified value into modified.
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

public class SyncRegion {
	
	public static List<SyncRegion> find() {
		String xml = nativeFind();
		return parseXml(xml);
	}
	
	/**
	 * Overwrites modified with the native value for this country and state pair, so the pair must
	 * already be set, as find sets it.
	 */
	public void refreshLastModified() {
		modified = nativeRefreshLastModified(country, state);
	}
	
	/**
	 * Any parse exception is logged and yields null instead of a list.
	 */
	private static List<SyncRegion> parseXml(String xml) {
		List<SyncRegion> result = null;
		try {
			XmlHandler xmlHandler = new XmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception e) {
			L.i(e.getMessage());
		}
        return result;
	}

	public static void removeAll() {
		nativeRemoveAll();
	}

	public void setSync() {
		nativeSetSync(country, state);
	}

	public String country;
	public String state;
	public double modified;
	public boolean downloadedList;

	private static native String nativeFind();
	
	private static native double nativeRefreshLastModified(String country, String state);
	
	private static native void nativeRemoveAll();
	
	private static native void nativeSetSync(String country, String state);
	
	/**
	 * A "code" leaf becomes state and a "parentCode" leaf becomes country; other leaves are
	 * ignored.
	 */
	private static class XmlHandler extends DefaultHandler {
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if(localName.equals("regions")) {
				mResult = new ArrayList<SyncRegion>();
			} else if(localName.equals("region")) {
				mCurrent = new SyncRegion();
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(mCharacters!=null) {
				if(mNode.equals("code")) {
					mCurrent.state = mCharacters;
				} else if(mNode.equals("parentCode")) {
					mCurrent.country = mCharacters;
				}
			}
			mNode = "";
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(mNode != null) {
				mCharacters = ((mCharacters == null) ? "" : mCharacters) + new String(ch, start, length);
			}
		}
		
		/**
		 * A region with no parentCode has its code moved into country and its state set to "", so
		 * a region with only code "X" ends as country "X", state "".
		 */
		public List<SyncRegion> getResult() {
			for(SyncRegion r : mResult) {
				if(r.country == null || r.country.length() == 0) {
					r.country = r.state;
					r.state = "";
				}
			}
			return mResult;
		}
		
		private SyncRegion mCurrent = null;
		private List<SyncRegion> mResult = null;
		private String mCharacters = null;
		private String mNode = null;
	}	
	
}
