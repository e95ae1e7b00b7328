/*
 * Lists the distance options that a native query returns as XML, with each name passed through
 * Core.T while it is parsed. findAll builds a new list on each call, and indexOfValue and
 * findByName then find an entry in that list by id or by name.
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

//#################################################################//
public class Distance
//#################################################################//
{
    // Private Properties.
    private int mId;
    private String mName;

    public int getId() { return mId; }
    public String getName() { return mName; }

    /**
     * Returns the first index whose id matches, or -1 when there is no match or the list is empty.
     */
    public static int indexOfValue(List<Distance> distances, int distanceId) {
        for (int i = 0; i < distances.size(); i++)
            if (distanceId == distances.get(i).getId()) return i;
        return -1;
    }

    /**
     * Shows the stored name, which is the value after Core.T.
     */
    public String toString() { return mName; }

    // Public Methods.

    public static List<Distance> findAll() {
        String xml = nativeFindAll();
        return parseXml(xml);
    }

    /**
     * Compares without regard to case against the names stored after Core.T, so the argument must
     * be in that same form; the first match wins and no match gives null.
     */
    public static Distance findByName(List<Distance> distances, String name) {
        for (Distance distance : distances)
            if (distance.getName().equalsIgnoreCase(name))
                return distance;
        return null;
    }

    // Private/Protected Methods.

    private static native String nativeFindAll();

    private static List<Distance> parseXml(String xml)
    {
        List<Distance> result = null;

        try {
            XmlHandler xmlHandler = new XmlHandler();
            SAXParser xmlParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = xmlParser.getXMLReader();
            xmlReader.setContentHandler(xmlHandler);
            // Any failure, including a non-numeric id thrown from the handler, is caught and the
            // method returns null.
            xmlReader.parse(new InputSource(new StringReader(xml)));
            result = xmlHandler.getResult();
        } catch (Exception e) {
            L.i(e.getMessage());
        }
        return result;
    }

    // Inner Classes

    private static class XmlHandler extends DefaultHandler
    {
        public List<Distance> getResult() { return mResult; }
        private Distance mCurrent;
        private String mNode;
        private String mCharacters;
        private List<Distance> mResult;

        public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttributes)
                throws SAXException
        {
            super.startElement(aUri,aLocalName,aQName,aAttributes);
            // The distances root creates the list each distance element joins; any other name
            // selects the field for the next text.
            if (aLocalName.equals("distances"))
                mResult = new ArrayList<Distance>();
            else if (aLocalName.equals("distance")) {
                mCurrent = new Distance();
                mResult.add(mCurrent);
            }
            else
                mNode = aLocalName;
            // Drops whitespace gathered between tags.
            mCharacters = null;
        }

        public void endElement(String aUri, String aLocalName, String aQName) throws SAXException
        {
            super.endElement(aUri, aLocalName, aQName);
            // With no text the field keeps its default: 0 for the id, null for the name.
            if (mCharacters != null) {
                if (mNode.equals("id")) {
                    mCurrent.mId = Integer.parseInt(mCharacters);
                } else if (mNode.equals("name")) {
                    mCurrent.mName = Core.T(mCharacters);
                }
            }
            mNode = "";
        }

        public void characters (char[] aCh, int aStart, int aLength) throws SAXException
        {
            // Chunks are appended because one text node may be split; text before any field is
            // skipped while the name is null.
            if (mNode != null) {
                if (mCharacters == null) mCharacters = "";
                mCharacters += new String(aCh,aStart,aLength);
            }
        }
    }
}
