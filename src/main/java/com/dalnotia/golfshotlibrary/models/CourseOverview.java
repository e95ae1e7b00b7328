/*
 * Describes a golf course summary that native lookups return as XML, either as a list from a
 * facility search or as one course by id. The list path parses with a standard SAX parser and
 * XmlHandler, while the single path hands the string and SingleXmlHandler to XmlParser.parseFast.
 * Both handlers fill each object from the text of the courseOverview element's children. Only the
 * single-course handler reads the true-point bearing and distance, so objects from findByFacility
 * keep 0.0 in those two fields.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.XmlParser;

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
public class CourseOverview
//#################################################################//
{
    // Private Properties.
    private String mId;
    private String mName;
    private int mHoleCount;
    private double mLatitude;
    private double mLongitude;
    private double mTruePointBearing;
    private double mTruePointDistance;

    public String getId() { return mId; }
    public String getName() { return mName; }
    public int getHoleCount() { return mHoleCount; }
    public double getLatitude() { return mLatitude; }
    public double getLongitude() { return mLongitude; }
    public double getTruePointBearing() { return mTruePointBearing; }
    public double getTruePointDistance() { return mTruePointDistance; }


    // Public Methods.

    public static List<CourseOverview> findByFacility(String facilityName, String country, String state, String city) {
        // All four search values go straight to the native query; the result is null if parsing
        // fails.
        String xml = nativeFindByFacility(facilityName,country,state,city);
        return parseXml(xml);
    }

    public static CourseOverview findById(String id) {
        String xml = nativeFindById(id);
        return parseSingleXml(xml);
    }

    // Private/Protected Methods.

    private static native String nativeFindByFacility(String facilityName, String country, String state, String city);
    private static native String nativeFindById(String id);

    private static List<CourseOverview> parseXml(String xml)
    {
        List<CourseOverview> result = null;

        try {
            XmlHandler xmlHandler = new XmlHandler();
            SAXParser xmlParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = xmlParser.getXMLReader();
            xmlReader.setContentHandler(xmlHandler);
            // Any exception, including a bad number thrown from the handler, is caught below and
            // gives null rather than a partial list.
            xmlReader.parse(new InputSource(new StringReader(xml)));
            result = xmlHandler.getResult();
        } catch (Exception e) {
            L.i(e.getMessage());
        }
        return result;
    }

    private static CourseOverview parseSingleXml(String xml)
    {
        CourseOverview result = null;

        try {
            SingleXmlHandler xmlHandler = new SingleXmlHandler();
            // Parsing is handed to XmlParser.parseFast with the handler; any exception is caught
            // and the method returns null.
            XmlParser.parseFast(xml, xmlHandler);
            result = xmlHandler.getResult();
        } catch (Exception e) {
            L.i(e.getMessage());
        }
        return result;
    }

    // Inner Classes

    private static class XmlHandler extends DefaultHandler
    {
        public List<CourseOverview> getResult() { return mResult; }
        private CourseOverview mCurrent;
        private String mNode;
        private String mCharacters;
        private List<CourseOverview> mResult;

        public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttributes)
                throws SAXException
        {
            super.startElement(aUri,aLocalName,aQName,aAttributes);
            // The courses root must open first since it creates the list each courseOverview is
            // added to; other names mark the field for the following text.
            if (aLocalName.equals("courses"))
                mResult = new ArrayList<CourseOverview>();
            else if (aLocalName.equals("courseOverview")) {
                mCurrent = new CourseOverview();
                mResult.add(mCurrent);
            }
            else
                mNode = aLocalName;
            // Discards whitespace gathered between tags so endElement sees only the field's own
            // text.
            mCharacters = null;
        }

        public void endElement(String aUri, String aLocalName, String aQName) throws SAXException
        {
            super.endElement(aUri, aLocalName, aQName);
            // Only id, name, holeCount, latitude and longitude are read here; every other child
            // element, the true-point values included, is skipped.
            if (mCharacters != null) {
                if (mNode.equals("id"))
                    mCurrent.mId = mCharacters;
                else if (mNode.equals("name"))
                    mCurrent.mName = mCharacters;
                else if (mNode.equals("holeCount"))
                    mCurrent.mHoleCount = Integer.parseInt(mCharacters);
                else if (mNode.equals("latitude"))
                    mCurrent.mLatitude = Double.parseDouble(mCharacters);
                else if (mNode.equals("longitude"))
                    mCurrent.mLongitude = Double.parseDouble(mCharacters);
            }
            // Empty rather than null, so later text is still gathered but matches no field.
            mNode = "";
        }

        public void characters (char[] aCh, int aStart, int aLength) throws SAXException
        {
            if (mNode != null) {
                if (mCharacters == null) mCharacters = "";
                // A text node may arrive in several chunks, so they are appended; text before the
                // first field is skipped while the name is null.
                mCharacters += new String(aCh,aStart,aLength);
            }
        }
    }

    /**
     * Fills one object without a list root and also reads the two true-point fields; unlike
     * XmlHandler it does not call the DefaultHandler methods.
     */
    private static class SingleXmlHandler extends DefaultHandler
    {
        public CourseOverview getResult() { return mResult; }
        private CourseOverview mResult;
        private String mNode;
        private String mCharacters;

        public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttributes)
                throws SAXException
        {
            if (aLocalName.equals("courseOverview")) {
                // mResult is null until this element starts, and a second courseOverview element
                // would replace the first.
                mResult = new CourseOverview();
            }
            else
                mNode = aLocalName;
            mCharacters = null;
        }

        public void endElement(String aUri, String aLocalName, String aQName) throws SAXException
        {
            if (mCharacters != null) {
                if (mNode.equals("id"))
                    mResult.mId = mCharacters;
                else if (mNode.equals("name"))
                    mResult.mName = mCharacters;
                else if (mNode.equals("holeCount"))
                    mResult.mHoleCount = Integer.parseInt(mCharacters);
                else if (mNode.equals("latitude"))
                    mResult.mLatitude = Double.parseDouble(mCharacters);
                else if (mNode.equals("longitude"))
                    mResult.mLongitude = Double.parseDouble(mCharacters);
                else if (mNode.equals("truePointBearing"))
                    mResult.mTruePointBearing = Double.parseDouble(mCharacters);
                else if (mNode.equals("truePointDistance"))
                    mResult.mTruePointDistance = Double.parseDouble(mCharacters);
            }
            mNode = "";
        }

        public void characters (char[] aCh, int aStart, int aLength) throws SAXException
        {
            // Appends every chunk whether or not a field is open; the reset in startElement clears
            // text gathered outside a field.
            mCharacters = (mCharacters == null ? "" : mCharacters) + new String(aCh,aStart,aLength);
        }
    }
}
