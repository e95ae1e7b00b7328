/*
 * Asks native code for the stroke choices open to one player as XML, and turns each <stroke>
 * element into a Stroke holding an int value, a name and a show-value flag. The four find methods
 * differ only in which native list they request, and all share parseXml and its SAX handler.
 * indexOfValue then locates a value within a returned list.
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

public class Stroke {
	
    public int getValue() {
        return mValue;
    }
    
    public String getName() {
        return mName;
    }
    
    public boolean getShowValue() {
        return mShowValue;
    }

    /**
     * Scans the list in order and returns the first index whose value equals the argument, or -1
     * when there is no match or the list is empty. The list must be non-null.
     */
    public static int indexOfValue(List<Stroke> list, int value) {
        for(int i=0; i<list.size(); i++) {
            int compare = list.get(i).getValue();
            if(value == compare){
                return i;
            }
        }
        return -1;
    }
    
    public static List<Stroke> findPossibleScores(int playerIndex) {
        String xml = nativeFindPossibleScores(playerIndex);
        return parseXml(xml);
    }
    
    public static List<Stroke> findPossiblePutts(int playerIndex) {
        String xml = nativeFindPossiblePutts(playerIndex);
        return parseXml(xml);
    }    
    
    public static List<Stroke> findPossibleSandShots(int playerIndex) {
        String xml = nativeFindPossibleSandShots(playerIndex);
        return parseXml(xml);
    }
    
    public static List<Stroke> findPossiblePenaltyShots(int playerIndex) {
        String xml = nativeFindPossiblePenaltyShots(playerIndex);
        return parseXml(xml);
    }
    
    /**
     * If parsing throws, for instance on a non-numeric value or showValue, the exception is logged
     * and null is returned, so callers of the find methods must allow for null.
     */
    private static List<Stroke> parseXml(String xml) {
        List<Stroke> result = null;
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
    
    private static native String nativeFindPossibleScores(int playerIndex);
    
    private static native String nativeFindPossiblePutts(int playerIndex);
    
    private static native String nativeFindPossibleSandShots(int playerIndex);
    
    private static native String nativeFindPossiblePenaltyShots(int playerIndex);
    
    /**
     * Fills the Stroke created at each <stroke> start tag, which is already in the result list.
     * "value" is parsed as an int, "name" passes through Core.T, and "showValue" is true for any
     * nonzero integer, so "1" and "2" both give true. Other leaf names are ignored.
     */
    private static class XmlHandler extends DefaultHandler {
        
        @Override
        public void startElement(String uri, String localName, String qName, 
            Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if(localName.equals("strokes")) {
                mResult = new ArrayList<Stroke>();
            } else if(localName.equals("stroke")) {
                mCurrent = new Stroke();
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
                if(mNode.equals("value")) {
                    mCurrent.mValue = Integer.parseInt(mCharacters);
                } else if(mNode.equals("name")) {
                    mCurrent.mName = Core.T(mCharacters);
                } else if(mNode.equals("showValue")) {
                    mCurrent.mShowValue = Integer.parseInt(mCharacters) != 0;
                }
            }
            mNode = "";
        }
        
        @Override
        public void characters(char[] ch, int start, int length) 
            throws SAXException {
            if(mNode != null) {
                // Appends rather than replaces, because SAX may deliver one text node in several
                // chunks.
                mCharacters = ((mCharacters == null) ? "" : mCharacters) + 
                    new String(ch, start, length);
            }
        }
        
        public List<Stroke> getResult() {
            return mResult;
        }
        
        private Stroke mCurrent;
        private List<Stroke> mResult;
        private String mCharacters;
        private String mNode;
    }
    
    //
    // Properties
    //
	
	private int mValue;
	/**
	 * Starts empty, so getName returns "" for a stroke whose XML has no name element.
	 */
	private String mName = "";
    private boolean mShowValue;
	
}
