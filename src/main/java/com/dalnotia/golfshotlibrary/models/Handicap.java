/*
 * Converts golf handicaps between text and a signed number, builds display summaries, and loads
 * the handicap types from XML produced by native code. Ordinary handicaps are stored as negative
 * values and plus handicaps as positive ones; parseHandicapString and getHandicapString convert in
 * opposite directions. findAll parses the native XML into Handicap objects, and the find and index
 * helpers search that list linearly. The summary overloads look up a type's logic string,
 * defaulting to "USGA", then either compute a value through PlayerHandicap or format the stored
 * one.
 */
package com.dalnotia.golfshotlibrary.models;

import android.os.Bundle;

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

public class Handicap
{
    public int mId;
    public String mName;
    public String mLogic;

    public int getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public String getLogic()
    {
        return mLogic;
    }

    /**
     * "-" and "scratch" map to 0, and other text may use a comma as its decimal separator. An
     * unsigned value is negated, so "12.4" gives -12.4, "+2" gives 2, and "-5" stays -5, the same
     * as "5". Results outside -65 to 10 throw, and text that is not a number throws
     * NumberFormatException.
     */
    public static double parseHandicapString(String handicap) throws Exception
    {
        double msHandicap;
        if (handicap.equals("-") || handicap.equalsIgnoreCase("scratch"))
        {
            msHandicap = 0;
        }
        else
        {
            // prepare handicap
            handicap = handicap.replace(",", ".");
            msHandicap = Double.parseDouble(handicap);
            if (!handicap.startsWith("-") && !handicap.startsWith("+"))
            {
                msHandicap *= -1;
            }

            if (msHandicap > 10 || msHandicap < -65)
            {
                throw new Exception("invalid handicap");
            }

            // Floors to one decimal, toward negative infinity: -12.45 becomes floor(-124.5) =
            // -125, which gives -12.5, and 2.37 becomes 2.3.
            msHandicap = Math.floor(msHandicap*10) / 10.0;
        }

        return msHandicap;
    }

    /**
     * Reverses parseHandicapString's sign convention: -12.5 gives "12.5" and 2.3 gives "+2.3".
     * String.format uses the default locale, so the separator may be a comma, which
     * parseHandicapString accepts.
     */
    public static String getHandicapString(double handicap)
    {
        String msHandicap;
        if (handicap == 0)
        {
            msHandicap = "0.0";
        }
        else if (handicap < 0)
        {
            msHandicap = String.format("%1$.1f", Math.abs(handicap));
        }
        else
        {
            msHandicap = String.format("+%1$.1f", handicap);
        }
        return msHandicap;
    }

    public static String fixHandicapString(String handicap) throws Exception
    {
        // Round-trips through both conversions to normalise input, for example "12,4" becomes
        // -12.4 and then "12.4". Parse exceptions propagate to the caller.
        return Handicap.getHandicapString(Handicap.parseHandicapString(handicap));
    }

    /**
     * Reads the type id from "handicapStyle" and the other values from "autogenerate", "playerID",
     * "gender" and "handicap". Each call reloads the type list through native code.
     */
    public static String getHandicapSummary(Bundle bundle) {
        List<Handicap> handicaps = Handicap.findAll();
        int handicapTypeID = bundle.getInt("handicapStyle");
        Handicap handicap = Handicap.findById(handicaps, handicapTypeID);
        String handicapTypeLogic = "USGA";
        if (handicap != null)
            handicapTypeLogic = handicap.getLogic();

        return getHandicapSummary(bundle.getBoolean("autogenerate"), bundle.getString("playerID"), handicapTypeLogic, bundle.getInt("gender"), bundle.getDouble("handicap"), true);
    }

    public static String getHandicapSummary(Player player, Settings settings) {
        List<Handicap> handicaps = findAll();
        Handicap handicap = Handicap.findById(handicaps, settings.getHandicapType());
        String handicapTypeLogic = "USGA";
        if (handicap != null)
            handicapTypeLogic = handicap.getLogic();
        
        return getHandicapSummary(settings.getUseAutoHandicap(), player.getId(), handicapTypeLogic, player.getGender(), player.getHandicap(), true);	
    }

    /**
     * Returns null when auto mode has no player id, or when manual mode has hasHandicap false. In
     * auto mode, zero valid rounds show only the Learning text, one to four rounds add it in
     * parentheses after the value, and five or more show the value alone.
     */
    public static String getHandicapSummary(boolean autohandicap, String playerid, String handicapTypeLogic, int gender, double handicap, boolean hasHandicap) {
        String handicapString = null;

        if (autohandicap)
        {
            if (playerid != null)
            {
                PlayerHandicap playerHandicap = new PlayerHandicap(playerid, handicapTypeLogic, gender);
                double value = playerHandicap.getHandicap();

                handicapString = getHandicapString(value);

                int count = playerHandicap.getValidRounds();
                if (count == 0)
                    handicapString = Core.string(R.string.Learning);
                else if (count < 5)
                    handicapString = handicapString + " ("+Core.string(R.string.Learning)+")";
            }
        }
        else
        {
            if (hasHandicap)
                handicapString = getHandicapString(handicap);
        }

        return handicapString;
    }

    /**
     * Returns the position of the first item with the id, or -1 when nothing matches or the list
     * is empty.
     */
    public static int indexOfValue(List<Handicap> list, int id)
    {
        for (int i = 0; i < list.size(); i++) {
            if (id == list.get(i).getId())
                return i;
        }
        return -1;
    }

    @Override
    public String toString()
    {
        return mName;
    }

    private static native String nativeFindAll();

    public static Handicap findById(List<Handicap> list, int id)
    {
        for (Handicap item : list)
        {
            if (item.getId() == id)
                return item;
        }

        return null;
    }

    public static Handicap findByLogic(List<Handicap> list, String logic)
    {
        for (Handicap item : list)
        {
            if (item.getLogic().equalsIgnoreCase(logic))
                return item;
        }

        return null;
    }

    public static Handicap findByName(List<Handicap> list, String name)
    {
        for (Handicap item : list)
        {
            if (item.getName().equalsIgnoreCase(name))
                return item;
        }

        return null;
    }

    public static List<Handicap> findAll()
    {
        String xml = nativeFindAll();
        return parseXml(xml);
    }


    /**
     * Builds the type list from SAX events. A "handicaps" element starts the list, each "handicap"
     * element appends a new item, and any other element names the field its text fills. The result
     * stays null if no "handicaps" element appears.
     */
    private static class XmlHandler extends DefaultHandler
    {
        private String mNode;
        private String mCharacters;
        private List<Handicap> mResult;
        private Handicap mCurrent;

        public List<Handicap> getResult()
        {
            return mResult;
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                throws SAXException
        {
            super.startElement(namespaceURI, localName, qName, atts);

            if (localName.equals("handicaps"))
            {
                mResult = new ArrayList<Handicap>();
            }
            else if (localName.equals("handicap"))
            {
                mCurrent = new Handicap();
                mResult.add(mCurrent);
            }
            else
            {
                mNode = localName;
            }

            // Clearing here drops whitespace gathered between elements, so a field sees only its
            // own text.
            mCharacters = null;
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException
        {
            super.endElement(namespaceURI, localName, qName);

            if (mCharacters != null)
            {
                if (mNode.equals("id"))
                {
                    mCurrent.mId = Integer.parseInt(mCharacters);
                }
                else if (mNode.equals("name"))
                {
                    mCurrent.mName = Core.T(mCharacters);
                }
                else if (mNode.equals("logic"))
                {
                    mCurrent.mLogic = Core.T(mCharacters);
                }
            }

            // Set to empty rather than null, so text between elements still accumulates. No field
            // name matches "", and the next start clears that text.
            mNode = "";
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            if (mNode != null)
            {
                // A parser may deliver one element's text in several chunks, so the chunks are
                // appended.
                mCharacters = (mCharacters != null ? mCharacters : "") +new String(ch, start, length);
            }
        }
    }

    /**
     * Any failure, including malformed XML or a non-numeric id, is logged and yields null; a list
     * built before the failure is not returned.
     */
    private static List<Handicap> parseXml(String xml)
    {
        List<Handicap> list = null;

        try {
            XmlHandler handler = new XmlHandler();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(new StringReader(xml)));

            list = handler.getResult();
        } catch (Exception ex) {
            L.i(ex.getMessage());
        }

        return list;
    }
}
