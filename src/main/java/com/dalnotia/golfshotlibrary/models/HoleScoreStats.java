/*
 * Loads fairway, green-in-regulation, score and putts averages from XML produced by native code.
 * find calls nativeFind and passes the text to XmlParser.parseFast with a handler. The handler
 * creates the result on a "holeScoreStats" element and parses each named child as a double. On any
 * failure the message is logged and find returns null.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.XmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HoleScoreStats
{
	private double mFairwaysHitPercentage;
	private double mGreensInRegulationPercentage;
	private double mScoreAverage;
	private double mPuttsAverage;

	public double getFairwaysHitPercentage()
	{
		return mFairwaysHitPercentage;
	}

	public double getGreensInRegulationPercentage()
	{
		return mGreensInRegulationPercentage;
	}

	public double getScoreAverage()
	{
		return mScoreAverage;
	}

	public double getPuttsAverage()
	{
		return mPuttsAverage;
	}

	private static native String nativeFind();

	public static HoleScoreStats find()
	{
		String xml = nativeFind();
		return parseXml(xml);
	}

	private static class XmlHandler extends DefaultHandler
	{
		private String mNode;
		private String mCharacters;
		private HoleScoreStats mResult;

		public HoleScoreStats getResult()
		{
			return mResult;
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
				throws SAXException
		{
			// Any other element names the field its text will fill when the element ends. Without
			// the root element, mResult stays null.
			if (localName.equals("holeScoreStats"))
			{
				mResult = new HoleScoreStats();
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
			// Double.parseDouble expects a dot as the decimal separator; other text throws
			// NumberFormatException, which parseXml catches.
			if (mCharacters != null)
			{
				if (mNode.equals("fairwaysHitPercentage"))
				{
					mResult.mFairwaysHitPercentage = Double.parseDouble(mCharacters);
				}
				else if (mNode.equals("greensInRegulationPercentage"))
				{
					mResult.mGreensInRegulationPercentage = Double.parseDouble(mCharacters);
				}
				else if (mNode.equals("scoreAverage"))
				{
					mResult.mScoreAverage = Double.parseDouble(mCharacters);
				}
				else if (mNode.equals("puttsAverage"))
				{
					mResult.mPuttsAverage = Double.parseDouble(mCharacters);
				}
			}

			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Each call replaces the stored text rather than appending to it.
			mCharacters = new String(ch, start, length);
		}
	}

	private static HoleScoreStats parseXml(String xml)
	{
		HoleScoreStats stats = null;
		
		try {
			L.i("ParsingXml for the pickerview");
			XmlHandler handler = new XmlHandler();
			XmlParser.parseFast(xml, handler);
			stats = handler.getResult();
		} catch (Exception ex) {
			L.i(ex.getMessage());
		}
		
		return stats;
	}
}
