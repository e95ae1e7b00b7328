/*
 * Models a region that may contain sub-regions, and loads lists of regions either from a bundled
 * raw XML resource or from an XML string returned by native code. findRegions checks
 * Core.getRegisterState(). When it is set, the resource is parsed and filtered by parent in Java,
 * and a sub-region lookup then clears the flag, so later calls use the native query. Both paths
 * feed the same SAX XmlHandler. Regions act as preference entries and sort with regions that have
 * sub-regions first.
 */
package com.dalnotia.golfshotlibrary.models;

import android.content.Context;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.activities.BasePreferenceActivity;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.XmlParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Region implements Comparable<Region>, BasePreferenceActivity.PreferenceEntry
{

	private int mId;
	private String mName;
	private String mCode;
	private String mParentCode;
	private boolean mHasSubRegions;
	private boolean mIsSynced;

	public Region(int id, String name, String code)
	{
		mId = id;
		mName = name;
		mCode = code;
	}
	
	public Region()
	{
		
	}

	public int getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	public boolean getHasSubRegions()
	{
		return mHasSubRegions;
	}
	
	public boolean getIsSynced()
	{
		return mIsSynced;
	}
	
	public String getCode()
	{
		return mCode;
	}
	
	@Override
	public String toString()
	{
		return mName;
	}

	/**
	 * Regions with sub-regions come before those without, then order is by name; for example a
	 * region named Zeta with sub-regions sorts before a region named Alpha without them, giving
	 * -1.
	 */
	@Override
	public int compareTo(Region region)
	{
		if(mHasSubRegions && !region.mHasSubRegions)
		{
			return -1;
		}
		else if(!mHasSubRegions && region.mHasSubRegions)
		{
			return 1;
		}
		return mName.compareTo(region.mName);
	}
	
	/**
	 * Linear search by code, not by name or id; returns the first matching index, or -1 when
	 * nothing matches.
	 */
	public static int indexOfValue(List<Region> region, String value)
	{
		for (int i = 0; i < region.size(); ++i)
		{
			if(region.get(i).mCode.equals(value))
			{
				return i;
			}
		}
		return -1;
	}

	public static List<Region> findRegions(int parentRegionId)
	{
		if(Core.getRegisterState())
		{
			return parseXml(parentRegionId);
		}
		else
		{
			String xml = nativeFindRegions(parentRegionId);
			List<Region> list = parseXml(xml);
			return list;
		}
	}

	public static void setSync(int regionId, boolean isSynced)
	{
		nativeSetSync(regionId, isSynced);
	}

	private static class XmlHandler extends DefaultHandler
	{

		private List<Region> mResult;
		private Region mCurrent;
		private String mNode;
		private String mCharacters;

		public List<Region> getResult()
		{
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException 
		{
			// Only the list and item elements change structure; any other element name is kept in
			// mNode so endElement knows which field the collected text belongs to, and the text
			// buffer is cleared at each start tag.
			if(localName.equals("regions"))
			{
				mResult = new ArrayList<Region>();
			}
			else if(localName.equals("region"))
			{
				mCurrent = new Region();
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
			// mNode is reset to empty after each field, so whitespace collected before the closing
			// region tag matches no field and cannot overwrite the last value.
			if(mCharacters != null)
			{
				if(mNode.equals("id"))
				{
					mCurrent.mId = Integer.parseInt(mCharacters);
				}
				else if(mNode.equals("name"))
				{
					mCurrent.mName = mCharacters;
				}
				else if(mNode.equals("hasSubRegions"))
				{
					// Any non-zero number counts as true, so 2 gives true and 0 gives false;
					// non-numeric text throws, and the whole parse then yields null.
					mCurrent.mHasSubRegions = Integer.parseInt(mCharacters) == 0 ? false : true;
				}
				else if(mNode.equals("isSynced"))
				{
					mCurrent.mIsSynced = Integer.parseInt(mCharacters) == 0 ? false : true;
				}
				else if(mNode.equals("code"))
				{
					mCurrent.mCode = mCharacters;
				}
				else if(mNode.equalsIgnoreCase("parentCode"))
				{
					mCurrent.mParentCode = mCharacters;
				}
			}
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException 
		{
			String chunk = new String(ch, start, length);
			// SAX may deliver one text node in several chunks, so the chunks are joined until the
			// next start tag clears the buffer.
			mCharacters = mCharacters == null ? chunk : mCharacters + chunk;
		}
	}

	private static List<Region> parseXml(String xml)
	{
		List<Region> regions;

		try
		{
			XmlHandler handler = new XmlHandler();

			XmlParser.parseFast(xml, handler);

			regions = handler.getResult();
		}
		catch(Exception ex)
		{
			regions = null;
			// Logs the message only and returns null rather than a partial list.
			L.i(ex.getMessage());
		}
		return regions;
	}
	
	private static List<Region> parseXml(int parentRegionId)
	{
			List<Region> list = null;
			try
			{
				Context context = GolfshotGPSApplication.getSharedApplication();
				XmlHandler handler = new XmlHandler();

	            SAXParserFactory factory = SAXParserFactory.newInstance();

	            SAXParser parser = factory.newSAXParser();

	            XMLReader xmlReader = parser.getXMLReader();
				xmlReader.setContentHandler(handler);
					
				// Reads the full region table from the app's raw resource and closes the stream
				// even when parsing throws.
				InputStream in = context.getResources().openRawResource(R.raw.region);
				try
				{
					xmlReader.parse(new InputSource(in));
				}
				finally
				{
					in.close();
				}
				
				List<Region> regions = handler.getResult();
				
				String parentCode = null;
				
				//only the states need to be returned
				if(parentRegionId == 0)
				{
					list = new ArrayList<Region>();
					
					for(int i = 0;i < regions.size();++i)
					{
						if(regions.get(i).mParentCode == null || regions.get(i).mParentCode == "")
						{
							list.add(regions.get(i));
						}
					}
					
					L.i("number of states in list:" + list.size());
					
					// This early return skips Core.setRegisterState(false) below, so the flag
					// stays set after a top-level lookup.
					return list;
					
				}
				
				//find the code value for this id
				for(int i =0;i < regions.size();++i)
				{
					// If no region has this id, parentCode stays null, the match call below throws
					// NullPointerException, and the catch returns null.
					if(regions.get(i).mId == parentRegionId)
					{
						parentCode = regions.get(i).mCode;
						break;
					}
				}
				
				//find the locations with the following parentCode value
				list = new ArrayList<Region>();
				for(int i = 0;i < regions.size();++i)
				{
					if(regions.get(i).mParentCode != null && regions.get(i).mParentCode != "")
					{
						if(regions.get(i).mParentCode.matches(parentCode))
						{
							list.add(regions.get(i));
						}
					}
					
				}
				
				L.i("number of states in list:" + list.size());
				
				// The flag is cleared only after a sub-region lookup succeeds, so the next
				// findRegions call goes to the native query.
				Core.setRegisterState(false);
			}
			catch(Exception ex)
			{
				list = null;
				L.i(ex.getMessage());
			}
			return list;
	}

	public void setIsSynced(boolean isSynced)
	{
		mIsSynced = isSynced;
	}
	
	public String getEntry()
	{
		return getName();
	}

	/**
	 * The name is the visible preference label and the id, as decimal text, is the stored value.
	 */
	public String getEntryValue()
	{
		return Integer.toString(getId());
	}

	private native static String nativeFindRegions(int parentId);
	private native static void nativeSetSync(int regionId, boolean isSynced);
}
