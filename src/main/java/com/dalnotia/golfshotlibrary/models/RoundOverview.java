/*
 * Loads summaries of saved rounds by asking native code to query the database at
 * Constants.DB_PATH, then parsing the returned XML with a SAX handler into RoundOverview objects.
 * The handler creates the list at the list element and appends one object per item element. It
 * then assigns each leaf element's collected text to the matching field. Any parse failure is
 * logged, and find returns null instead of a partial list.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.XmlParser;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RoundOverview
{

	private String mId;
	private String mFacilityName;
	private Date mDate;
	private int mScore;
	private String mCourseName;
	/**
	 * The parser never sets this; only setFakeOverview turns it on, so parsed rounds report false.
	 */
	private boolean mFakeOverview = false;

	public String getId()
	{
		return mId;
	}

	public String getFacilityName()
	{
		return mFacilityName;
	}

	public Date getDate()
	{
		return mDate;
	}

	public int getScore()
	{
		return mScore;
    }

    public String getCourseName()
    {
        return mCourseName;
    }
    
    public void setFakeOverview()
    {
    	mFakeOverview = true;
    }
    
    public boolean getFakeOverview()
    {
    	return mFakeOverview;
    }
	private static class XmlHandler extends DefaultHandler
	{

		private List<RoundOverview> mResult;
		private RoundOverview mCurrent;
		private String mNode;
		private String mCharacters;

		public List<RoundOverview> getResult()
		{
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException 
		{
			if(localName.equals("roundOverviewList"))
			{
				mResult = new ArrayList<RoundOverview>();
			}
			else if(localName.equals("roundOverview"))
			{
				mCurrent = new RoundOverview();
				mResult.add(mCurrent);
			}
			else
			{
				mNode = localName;
			}
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException 
		{
			if(mCharacters != null)
			{
				if(mNode.equals("id"))
				{
					mCurrent.mId = mCharacters;
				}
				else if(mNode.equals("facilityName"))
				{
					mCurrent.mFacilityName = mCharacters;
				}
				else if(mNode.equals("date"))
				{
					// java.sql.Date.valueOf expects year-month-day text separated by hyphens; any
					// other form throws IllegalArgumentException, which makes find return null.
					mCurrent.mDate = Date.valueOf(mCharacters);
				}
				else if(mNode.equals("score"))
				{
					mCurrent.mScore = Integer.parseInt(mCharacters);
                }
                else if (mNode.equals("courseName"))
                {
                    mCurrent.mCourseName = mCharacters;
				}
			}
			// Clearing the node name stops the whitespace read before the closing item tag from
			// being assigned to the last field.
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException 
		{
			// Text can arrive in several chunks, so it is appended until the next start tag resets
			// it.
			mCharacters = (mCharacters == null) ? new String(ch, start, length) : mCharacters + new String(ch, start, length);
		}
	}

	public static List<RoundOverview> find()
	{
		String xml = quickFind();
		return parseXml(xml);
	}
	
	private static String quickFind()
	{
		return nativeQuickFind(Constants.DB_PATH);
	}

	private static List<RoundOverview> parseXml(String xml)
	{
		List<RoundOverview> roundOverviews;

		try
		{
			XmlHandler handler = new XmlHandler();
			XmlParser.parseFast(xml, handler);
			roundOverviews = handler.getResult();
		}
		catch(Exception ex)
		{
			L.i("Failed to load RoundOverview.", ex);
			roundOverviews = null;
		}
		return roundOverviews;
	}

	private native static String nativeQuickFind(String filePath);
}
