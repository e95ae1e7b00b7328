/*
 * Loads a hole's par, handicap, distance and distance unit for one player from XML produced by
 * native code. find passes the XML to XmlParser.parseFast with a handler that creates the result
 * on a "holeStats" element and fills one field for each named child element. Any failure, such as
 * a non-numeric par or distance, is logged and find returns null.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.XmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HoleStats
{
	private int mPar;
	private int mHandicap;
	private double mDistance;
	private String mDistanceUnit;

	public int getPar()
	{
		return mPar;
	}

	public int getHandicap()
	{
		return mHandicap;
	}

	public double getDistance()
	{
		return mDistance;
	}

	public String getDistanceUnit()
	{
		return mDistanceUnit;
	}

	private static native String nativeFind(int playerIndex);

	/**
	 * playerIndex is passed to native code unchanged.
	 */
	public static HoleStats find(int playerIndex)
	{
		String xml = nativeFind(playerIndex);
		return parseXml(xml);
	}

	private static class XmlHandler extends DefaultHandler
	{
		private String mNode;
		private String mCharacters;
		private HoleStats mResult;

		public HoleStats getResult()
		{
			return mResult;
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
				throws SAXException
		{
			// Other element names are kept so endElement knows which field the collected text
			// belongs to.
			if (localName.equals("holeStats"))
			{
				mResult = new HoleStats();
			}
			else
			{
				mNode = localName;
			}

			mCharacters = null;
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName)
				throws SAXException
		{
			if (mCharacters != null)
			{
				if (mNode.equals("par"))
				{
					mResult.mPar = Integer.parseInt(mCharacters);
				}
				else if (mNode.equals("handicap"))
				{
					mResult.mHandicap = Integer.parseInt(mCharacters);
				}
				else if (mNode.equals("distance"))
				{
					mResult.mDistance = Double.parseDouble(mCharacters);
				}
				else if (mNode.equals("distanceUnit"))
				{
					// The unit is kept as raw text, with no conversion or check.
					mResult.mDistanceUnit = mCharacters;
				}
			}

			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			
			// Each call replaces rather than appends, so only the latest text is kept.
			mCharacters = new String(ch, start, length);
		}
	}

	private static HoleStats parseXml(String xml)
	{
		HoleStats stats = null;

		try {
			XmlHandler handler = new XmlHandler();
			XmlParser.parseFast(xml, handler);
			stats = handler.getResult();
		} catch (Exception ex) {
			L.i(ex.getMessage());
		}

		return stats;
	}
}
