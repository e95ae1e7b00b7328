/*
 * Fetches a scorecard as XML from native code, either the default one or the one for a given
 * round, and turns it into a Scorecard through XStreamHelper.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.L;

public class Scorecard
{

	private String mFacilityName;
	private String mLocation;
	private ScorecardItem[] mScorecardItems;

	public String getFacilityName()
	{
		return mFacilityName;
	}

	public String getLocation()
	{
		return mLocation;
	}

	public ScorecardItem[] getScorecardItems()
	{
		return mScorecardItems;
	}

	public static Scorecard find()
	{
		String xml = nativeFind();
		return (Scorecard)XStreamHelper.fromXML(xml);
	}
	
	public static Scorecard find(String roundId)
	{
		String xml = nativeFindById(roundId);
		L.i("Golfshot Scorecard nativeFindById('" + roundId + "') : " + xml);
		// The cast throws ClassCastException when the XML describes another type.
		return (Scorecard)XStreamHelper.fromXML(xml);
	}

	private native static String nativeFind();
	private native static String nativeFindById(String id);
}
