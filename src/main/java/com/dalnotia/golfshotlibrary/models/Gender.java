/*
 * Supplies the gender options, which are loaded once from native XML, passed through Core.T and
 * kept in a static list shared by every caller. findAll fills that cache on first use, and
 * getByName reads from it. Each Gender also serves as a preference entry whose label is its name
 * and whose value is its id as text.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.activities.BasePreferenceActivity;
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
public class Gender implements BasePreferenceActivity.PreferenceEntry
//#################################################################//
{
    // Static values.
    public static final int NOT_SET = 0;
    public static final int MALE = 1;
    public static final int FEMALE = 2;

    // Static cache.
    public static List<Gender> mGenderList;

    // Properties.
    public int mId;
    public String mName;

    public int getId() { return mId; }
    public String getName() { return mName; }

    /**
     * Returns the first index whose id equals courseId, or -1 when none does.
     */
    public static int indexOfValue(List<Gender> genders, int courseId) {
        for (int i = 0; i < genders.size(); i++)
            if (courseId == genders.get(i).getId()) return i;
        return -1;
    }

    public String toString() {
        return mName;
    }

    // Public Methods.

    public static int getByName(String name) {
        List<Gender> gender = Gender.findAll();
        for (Gender g : gender)
            if (g.getName().equalsIgnoreCase(Core.T(name))) return g.getId();
        return NOT_SET;
    }

    public static List<Gender> findAll() {
        // Only the first successful call reaches native code; later calls return the same list
        // object, so a change made to it is seen by every caller.
        if (mGenderList == null) {
            String xml = nativeFindAll();
            mGenderList = parseXml(xml);
        }
        return mGenderList;
    }

    // Private/Protected Methods.

    private static native String nativeFindAll();

    private static List<Gender> parseXml(String xml)
    {
        List<Gender> result = null;

        try {
            XmlHandler xmlHandler = new XmlHandler();
            SAXParser xmlParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = xmlParser.getXMLReader();
            xmlReader.setContentHandler(xmlHandler);
            // Failures, including a non-numeric id, are caught and give null.
            xmlReader.parse(new InputSource(new StringReader(xml)));
            result = xmlHandler.getResult();
        } catch (Exception e) {
            L.i(e.getMessage());
        }
        return result;
    }

    // Interface implementation.

    public String getEntry() {
        return getName();
    }

    public String getEntryValue() {
        // Id 2, for example, becomes the entry value "2".
        return Integer.toString(getId());
    }

    // Inner Classes

    private static class XmlHandler extends DefaultHandler
    {
        public List<Gender> getResult() { return mResult; }
        private Gender mCurrent;
        private String mNode;
        private String mCharacters;
        private List<Gender> mResult;

        public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttributes)
                throws SAXException
        {
            super.startElement(aUri,aLocalName,aQName,aAttributes);
            // The genders root creates the list each gender joins; any other name selects the
            // field for the next text.
            if (aLocalName.equals("genders"))
                mResult = new ArrayList<Gender>();
            else if (aLocalName.equals("gender")) {
                mCurrent = new Gender();
                mResult.add(mCurrent);
            }
            else
                mNode = aLocalName;
            mCharacters = null;
        }

        public void endElement(String aUri, String aLocalName, String aQName) throws SAXException
        {
            super.endElement(aUri, aLocalName, aQName);
            // Empty elements leave the id at 0 and the name null.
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
            // Chunks are appended because text can be split; text before the first field is
            // ignored while the name is null.
            if (mNode != null) {
                if (mCharacters == null) mCharacters = "";
                mCharacters += new String(aCh,aStart,aLength);
            }
        }
    }
}
