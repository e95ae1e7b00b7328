/*
 * Loads the current hole's number and feature flags from XML produced by native code. findCurrent
 * calls nativeFindCurrent and feeds the text to a SAX handler, which creates the Hole on the
 * "hole" element and fills one field for each child element, matched by name. Flags arrive as
 * integers, and any nonzero value is read as true. Any parsing failure is logged and findCurrent
 * returns null.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Hole
{
	private int mHoleNumber;
	private boolean mIsFirst;
	private boolean mIsLast;
	private boolean mHasAerial;
	private boolean mHasGPS;
	private boolean mHasScorecard;
    private boolean mIsStableford;

	public int getHoleNumber()
	{
		return mHoleNumber;
	}

	public boolean getIsFirst()
	{
		return mIsFirst;
	}

    public boolean getIsStableford()
    {
        return mIsStableford;
    }

	public boolean getIsLast()
	{
		return mIsLast;
	}

	public boolean getHasAerial()
	{
		return mHasAerial;
	}

	public boolean getHasGPS()
	{
		return mHasGPS;
	}

	public boolean getHasScorecard()
	{
		return mHasScorecard;
	}

	private static native String nativeFindCurrent();

	public static Hole findCurrent()
	{
		String xml = nativeFindCurrent();
		return parseXml(xml);
	}

	private static class XmlHandler extends DefaultHandler
	{
		private String mNode;
		private String mCharacters;
		private Hole mResult;

		public Hole getResult()
		{
			return mResult;
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
				throws SAXException
		{
			super.startElement(namespaceURI, localName, qName, atts);

			if (localName.equals("hole"))
			{
				// A second "hole" element would replace the result, so only the last one is
				// returned.
				mResult = new Hole();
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
			super.endElement(namespaceURI, localName, qName);

			// mNode holds the name of the element just closed. When a parent element ends, mNode
			// is "", so no field matches and stray whitespace is ignored.
			if (mCharacters != null)
			{
				if (mNode.equals("holeNumber"))
				{
					mResult.mHoleNumber = Integer.parseInt(mCharacters);
				}
				else if (mNode.equals("isFirst"))
				{
					// "0" gives false and any other integer, such as "1", gives true. Non-integer
					// text throws NumberFormatException, which parseXml catches.
					mResult.mIsFirst = Integer.parseInt(mCharacters) != 0;
				}
				else if (mNode.equals("isLast"))
				{
					mResult.mIsLast = Integer.parseInt(mCharacters) != 0;
				}
				else if (mNode.equals("hasAerial"))
				{
					mResult.mHasAerial = Integer.parseInt(mCharacters) != 0;
				}
				else if (mNode.equals("hasGPS"))
				{
					mResult.mHasGPS = Integer.parseInt(mCharacters) != 0;
				}
				else if (mNode.equals("hasScorecard"))
				{
					mResult.mHasScorecard = Integer.parseInt(mCharacters) != 0;
				}
                else if (mNode.equals("isStableford"))
                {
                    mResult.mIsStableford = Integer.parseInt(mCharacters) != 0;
                }
			}

			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (mNode != null)
			{
				// Chunks of one element's text are appended, since the parser may split it. Text
				// before the first child is dropped while mNode is still null.
				mCharacters = (mCharacters != null ? mCharacters : "") +new String(ch, start, length);
			}
		}
	}

	private static Hole parseXml(String xml)
	{
		Hole hole = null;
		
		try {
			XmlHandler handler = new XmlHandler();

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(handler);
			xmlReader.parse(new InputSource(new StringReader(xml)));

			// Assigned only after the whole parse succeeds, so a partly filled Hole is never
			// returned.
			hole = handler.getResult();
		} catch (Exception ex) {
			L.i(ex.getMessage());
		}
		
		return hole;
	}
}
