/*
 * Represents a golf facility found by region, by recent use or by nearness to a point, each loaded
 * from native code as XML and parsed by XmlHandler through XmlParser.parseFast. The nearby search
 * reads Settings to choose metric or imperial units and passes the unit label to native code, and
 * the XML gives both a display distance and a raw distance. Facilities order by raw distance and
 * then by name, so sorting a nearby list puts the closest first. nearbyReset passes the same
 * database path as the nearby search to a native reset.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//#################################################################//
public class Facility implements Comparable<Facility>
//#################################################################//
{
    // Private Properties.
    private String mName = "";
    private String mCountry = "";
    private String mState = "";
    private String mCity = "";
    private double  mDistance;
    private double  mRawDistance;
    private String mDistanceUnit = "";
    private boolean mFake = false;

    public String getName() { return mName; }
    public void setName(String value) { mName = value; }
    public boolean getFake() { return mFake; }
    public void setFake(boolean value) { mFake = value; }
    public String getCountry() { return mCountry; }
    public String getState() { return mState; }
    public String getCity() { return mCity; }
    public double getDistance() { return mDistance; }
    public String getDistanceUnit() { return mDistanceUnit; }
    public double getRawDistance() { return mRawDistance; }
    /**
     * Orders by the raw distance, not the display one, using Double.compare; equal distances fall
     * back to name order, e.g. two facilities at 2.5 put "Alpha" before "Beta".
     */
    public int compareTo(Facility another) {
        int result = Double.compare(mRawDistance, another.mRawDistance);
        if (result == 0) result = mName.compareTo(another.mName);
        return result;
    }

    // Public Methods.

    public static List<Facility> findByRegionId(int regionId) {
        String xml = nativeFindByRegion(regionId);
        return parseXml(xml);
    }

    public static List<Facility> findRecent() {
        String xml = nativeFindRecent();
        return parseXml(xml);
    }

    public static List<Facility> findNearby(double latitude, double longitude) {
        Settings settings = Settings.find();
        // Distance type 1 is the metric system.
        boolean isMetric = (settings.getDistanceType() == 1);
        // The unit label comes from string resources and goes to native code together with the
        // metric flag.
        String distanceUnit = (isMetric) ? Core.string(R.string.KM) : Core.string(R.string.Miles);
        // Uses the same Constants.DB_PATH that nearbyReset passes.
        String xml = nativeQuadFindNearby(Constants.DB_PATH, latitude, longitude, isMetric, distanceUnit);
        List<Facility> t = parseXml(xml);
        return t;
    }

    public static void nearbyReset() {
        nativeQuadNearbyReset(Constants.DB_PATH);
    }

    /**
     * Builds a new object and copies all eight fields instead of calling Object.clone, so no
     * Cloneable check applies; the strings are shared references, and Java strings are immutable.
     */
    public Facility clone() {
        Facility result = new Facility();
        result.mName = mName;
        result.mCountry = mCountry;
        result.mState = mState;
        result.mCity = mCity;
        result.mDistance = mDistance;
        result.mRawDistance = mRawDistance;
        result.mDistanceUnit = mDistanceUnit;
        result.mFake = mFake;
        return result;
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6371. For two points on
     * the equator one degree of longitude apart, dLon = sin(0.5°) ≈ 0.0087265, a ≈ 7.615e-5 and c
     * ≈ 0.017453 rad, which gives about 111.19 km.
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double R = 6371; // km
        // These hold the sines of half the angle differences in radians and are squared in the
        // next step.
        double dLat = Math.sin((lat1 - lat2) * Math.PI / 180 / 2);
        double dLon = Math.sin((lon1 - lon2) * Math.PI / 180 / 2);
        double a = dLat * dLat + dLon * dLon * Math.cos(lat2 * Math.PI / 180) * Math.cos(lat1 * Math.PI / 180);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = R * c;
        return d;
    }

    // Private/Protected Methods.

    private static native String nativeFindByRegion(int regionId);
    private static native String nativeFindRecent();
    private static native String nativeQuadFindNearby(String dbPath, double latitude, double longitude, boolean isMetric, String distanceUnit);
    private static native void nativeQuadNearbyReset(String dbPath);

    private static List<Facility> parseXml(String xml)
    {
        List<Facility> result = null;

        try {
            XmlHandler xmlHandler = new XmlHandler();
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
        public List<Facility> getResult() { return mResult; }
        private Facility mCurrent;
        private String mNode;
        private String mCharacters;
        private List<Facility> mResult;

        public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttributes)
                throws SAXException
        {
            // The facilities root must open first since it creates the list each facility joins;
            // any other name selects the field for the following text.
            if (aLocalName.equals("facilities"))
                mResult = new ArrayList<Facility>();
            else if (aLocalName.equals("facility")) {
                mCurrent = new Facility();
                mResult.add(mCurrent);
            }
            else
                mNode = aLocalName;
            mCharacters = null;
        }

        public void endElement(String aUri, String aLocalName, String aQName) throws SAXException
        {
            // With no text the field keeps its initial value, the empty string or 0.0; distance
            // and rawDistance arrive as separate elements.
            if (mCharacters != null) {
                if (mNode.equals("name")) {
                    mCurrent.mName = mCharacters;
                } else if (mNode.equals("country")) {
                    mCurrent.mCountry = mCharacters;
                } else if (mNode.equals("state")) {
                    mCurrent.mState = mCharacters;
                } else if (mNode.equals("city")) {
                    mCurrent.mCity = mCharacters;
                } else if (mNode.equals("distance")) {
                    mCurrent.mDistance = Double.parseDouble(mCharacters);
                } else if (mNode.equals("distanceUnit")) {
                    mCurrent.mDistanceUnit = mCharacters;
                } else if (mNode.equals("rawDistance")) {
                    mCurrent.mRawDistance = Double.parseDouble(mCharacters);
                }
            }
            // Empty rather than null, so later text is still gathered but matches no field.
            mNode = "";
        }

        public void characters (char[] aCh, int aStart, int aLength) throws SAXException
        {
            // Unlike the other handlers, this one appends every chunk whatever the current field
            // is; the reset in startElement clears text gathered outside a field.
            if (mCharacters == null) mCharacters = "";
            mCharacters = mCharacters + new String(aCh,aStart,aLength);
        }
    }
}
