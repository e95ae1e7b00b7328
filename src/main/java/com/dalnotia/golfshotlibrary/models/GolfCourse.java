/*
 * Holds one golf course's header fields and forwards course lookups and updates to native code.
 * Both constructors pass the new instance, its bytes and the header-only flag to nativeFill.
 * fillHeader is the only Java method that assigns the header fields. The static methods forward
 * their arguments and need no instance.
 */
package com.dalnotia.golfshotlibrary.models;

public class GolfCourse {
    private String mCourseID;
    private String mFacilityName;
    private String mCourseName;
    private String mCity;
    private String mState;
    private String mCountry;
    private int mHoleCount;
    private double mModified;
    private double mLat;
    private double mLon;
    /**
     * Package-visible flag that records whether the object was built with headerOnly true; the
     * constructor sets it once.
     */
    boolean mHeaderOnly;

    private static native boolean nativeFill(GolfCourse course, byte[] data, boolean includeHeaderFields);
    private static native boolean nativeCourseExistsInDatabase(String uniqueId);
    private static native void nativeUpdateCourseData(String uniqueId, double lat, double lon,
                                                      int holeCount, String facilityName, String courseName,
                                                      String city, String state, String country, double modified, byte[] data);

    public static boolean courseExistsInDatabase(String uniqueId) {
        return nativeCourseExistsInDatabase(uniqueId);
    }

    public boolean isHeaderOnly()
    {
        return mHeaderOnly;
    }

    public GolfCourse(byte[] content)
    {
        // Delegates with headerOnly false, so nativeFill is asked for all fields rather than just
        // the header.
        this(content, false);
    }

    public GolfCourse(byte[] content, boolean headerOnly)
    {
        // The flag is stored before nativeFill runs, so isHeaderOnly reports the request made here
        // whatever nativeFill does.
        mHeaderOnly = headerOnly;
        nativeFill(this, content, headerOnly);
    }

    /**
     * Copies each argument straight into its field with no checks; rootCourseName becomes the
     * value returned by getFacilityName. It always returns an empty string.
     */
    public String fillHeader(String courseId, String courseName, String rootCourseName, String city, String state, String country, int holeCount, double modified, double lat, double lon) {
        mCourseID = courseId;
        mCourseName = courseName;
        mFacilityName = rootCourseName;
        mCity = city;
        mState = state;
        mCountry = country;
        mHoleCount = holeCount;
        mModified = modified;
        mLat = lat;
        mLon = lon;

        return "";
    }

    public String getFacilityName()
    {
        return mFacilityName;
    }

    public String getCourseName()
    {
        return mCourseName;
    }

    public String getCity()
    {
        return mCity;
    }

    public String getState() { return mState; }

    public String getCountry() { return mCountry; }

    public int getHoleCount()
    {
        return mHoleCount;
    }

    public double getModified()
    {
        return mModified;
    }

    public String getCourseId()
    {
        return mCourseID;
    }

    public double getLat()
    {
        return mLat;
    }

    public double getLon()
    {
        return mLon;
    }

    public static void updateCourseData(String uniqueId, double lat, double lon, int holes, String name, String nickname, String city, String state, String country, double modified, byte[] blob)
    {
        // Arguments pass through in the same order, so name fills the native facilityName slot and
        // nickname fills the courseName slot.
        nativeUpdateCourseData(uniqueId,lat,lon,holes,name,nickname,city,state,country,modified,blob);
    }
}
