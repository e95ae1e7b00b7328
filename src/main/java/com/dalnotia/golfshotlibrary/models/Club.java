/*
 * Models a golf club that native queries return as XML, and writes back only the active flag. Each
 * find method calls a native query, then parseXml runs a SAX parse with XmlHandler, which creates
 * one Club per club element and fills its fields from the child elements' text. Callers then look
 * a club up within a list by id or by tiny name. Every query builds new Club objects, so a change
 * made with setIsActive reaches native code only through save.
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

//#################################################################//
public class Club
//#################################################################//
{
    // Private Properties.
    private int mId;
    /**
     * Starts as the empty string, so the name builders can compare it with equals even when the
     * XML has no type text.
     */
    private String mType = "";
    private String mFullClass;
    private String mShortClass;
    private String mCategory;
    private boolean mIsActive;

    public int getId() { return mId; }
    public String getType() { return mType; }
    public String getFullClass() { return mFullClass; }
    public String getShortClass() { return mShortClass; }
    public String getCategory() { return mCategory; }
    public boolean getIsActive() { return mIsActive; }
    public void setIsActive(boolean value) { mIsActive = value; }

    /**
     * Joins type and short class with no space, e.g. type "7" and short class "I" give "7I"; both
     * getByName overloads match against this form.
     */
    public String getTinyName() { return mType + mShortClass; }
    /**
     * An empty type shows only the class; otherwise a space separates the two parts, e.g. "7 I".
     */
    public String getShortName() { return (mType.equals("")) ? mShortClass : (mType + " " + mShortClass); }
    public String getFullName() { return (mType.equals("")) ? mFullClass : (mType + " " + mFullClass); }

    /**
     * Linear scan giving the index of the first club with this id, or -1 when none matches or the
     * list is empty.
     */
    public static int indexOfValue(List<Club> clubs, int clubId) {
        for (int i = 0; i < clubs.size(); i++)
            if (clubId == clubs.get(i).getId()) return i;
        return -1;
    }

    public static Club getByName(String clubName) {
        // Runs a new native query with addNoClub set to true on every call; no list is cached.
        List<Club> clubs = Club.findAll(true);
        for (Club club : clubs)
            if (club.getTinyName().equals(clubName)) return club;
        return null;
    }

    public static Club getByName(List<Club> clubs, String clubName) {
        for (Club club : clubs)
            if (club.getTinyName().equals(clubName)) return club;
        return null;
    }

    public String toString() {
        // 0xffffffff is the int -1, so a club whose id is -1 prints as an empty string, and any
        // other club prints its full name.
        return (mId == 0xffffffff) ? "" : getFullName();
    }

    // Public Methods.

    public void save() {
        // Only the id and the active flag go to native code; no other field is written.
        nativeSave(mId, mIsActive);
    }

    public static List<Club> findAll(boolean addNoClub) {
        String xml = nativeFindAll(addNoClub);
        return parseXml(xml);
    }

    public static List<Club> findActive() {
        String xml = nativeFindActive();
        return parseXml(xml);
    }

    public static Club findById(int clubId) {
        String xml = nativeFindById(clubId);
        List<Club> resultList = parseXml(xml);
        // Returns the first parsed club, or null when the XML held no club element.
        return (resultList.size() > 0) ? resultList.get(0) : null;
    }

    // Private/Protected Methods.

    private static native void   nativeSave(int clubId, boolean isActive);
    private static native String nativeFindAll(boolean addNoClub);
    private static native String nativeFindActive();
    private static native String nativeFindById(int clubId);

    private static List<Club> parseXml(String xml)
    {
        List<Club> result = null;

        try {
            XmlHandler xmlHandler = new XmlHandler();
            SAXParser xmlParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = xmlParser.getXMLReader();
            xmlReader.setContentHandler(xmlHandler);
            // Any failure, including a NumberFormatException thrown inside the handler, goes to
            // the catch, so the method returns null and never a partial list.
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
        public List<Club> getResult() { return mResult; }
        private Club mCurrent;
        private String mNode;
        private String mCharacters;
        private List<Club> mResult;

        public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttributes)
                throws SAXException
        {
            super.startElement(aUri,aLocalName,aQName,aAttributes);
            // The clubs root must come first because it creates the list each club is added to;
            // any other element name is kept as the field the next text belongs to.
            if (aLocalName.equals("clubs"))
                mResult = new ArrayList<Club>();
            else if (aLocalName.equals("club")) {
                mCurrent = new Club();
                mResult.add(mCurrent);
            }
            else
                mNode = aLocalName;
            // Clearing here drops the whitespace gathered between tags, so endElement sees only
            // the current field's text.
            mCharacters = null;
        }

        public void endElement(String aUri, String aLocalName, String aQName) throws SAXException
        {
            super.endElement(aUri, aLocalName, aQName);
            // A null buffer means the element had no text, so the field keeps its default; unknown
            // element names are ignored.
            if (mCharacters != null) {
                if (mNode.equals("id"))
                    mCurrent.mId = Integer.parseInt(mCharacters);
                else if (mNode.equals("type"))
                    mCurrent.mType = mCharacters;
                else if (mNode.equals("fullClass"))
                    mCurrent.mFullClass = mCharacters;
                else if (mNode.equals("shortClass"))
                    mCurrent.mShortClass = mCharacters;
                else if (mNode.equals("isActive"))
                    mCurrent.mIsActive = (Integer.parseInt(mCharacters) != 0);
                else if (mNode.equals("category"))
                    mCurrent.mCategory = mCharacters;
            }
            // Set to empty rather than null, so text is still gathered after this point, but it
            // matches no field until the next start tag.
            mNode = "";
        }

        public void characters (char[] aCh, int aStart, int aLength) throws SAXException
        {
            // SAX may split one text node over several calls, so chunks are appended; text before
            // the first field is skipped while the name is still null.
            if (mNode != null) {
                if (mCharacters == null) mCharacters = "";
                mCharacters += new String(aCh,aStart,aLength);
            }
        }
    }
}
