/*
 * Loads all round players from XML returned by native code and parses it with a SAX handler into
 * RoundPlayer objects. The handler creates the list at the roundPlayers element and adds one
 * player per roundPlayer element. It assigns each leaf element's text to index, canBeRemoved, name
 * or id. A parse failure logs the message, and findAll returns null.
 */
package com.dalnotia.golfshotlibrary.models;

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

public class RoundPlayer
{

	private int mIndex;
	private boolean mCanBeRemoved;
	private String mName;
	private String mId;

	public int getIndex()
	{
		return mIndex;
	}

	public boolean getCanBeRemoved()
	{
		return mCanBeRemoved;
    }

    public String getName()
    {
        return mName;
	}

    public String getId() { return mId; }

	private static class XmlHandler extends DefaultHandler
	{

		private List<RoundPlayer> mResult;
		private RoundPlayer mCurrent;
		private String mNode;
		private String mCharacters;

		public List<RoundPlayer> getResult()
		{
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException 
		{
			super.startElement(uri, localName, name, attrs);
			if(localName.equals("roundPlayers"))
			{
				mResult = new ArrayList<RoundPlayer>();
			}
			else if(localName.equals("roundPlayer"))
			{
				mCurrent = new RoundPlayer();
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
			super.endElement(uri, localName, name);
			if(mCharacters != null)
			{
				if(mNode.equals("index"))
				{
					mCurrent.mIndex = Integer.parseInt(mCharacters);
                }
                else if (mNode.equals("canBeRemoved"))
                {
                    // Any non-zero number means the player can be removed; non-numeric text
                    // throws, and the whole result becomes null.
                    mCurrent.mCanBeRemoved = Integer.parseInt(mCharacters) != 0;
				}
				else if(mNode.equals("name"))
				{
					mCurrent.mName = mCharacters;
                }
                else if (mNode.equals("id"))
                {
                    mCurrent.mId = mCharacters;
				}
			}
			// Reset to empty so that whitespace read before the closing player tag is not taken as
			// a field value.
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException 
		{
			// Skips text until the first leaf element has set mNode; chunks are joined because SAX
			// may split one text node.
			if(mNode != null)
			{
				mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
			}
		}
	}

	private static List<RoundPlayer> parseXml(String xml)
	{
		List<RoundPlayer> roundPlayers;

		try
		{
			XmlHandler handler = new XmlHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(handler);
			// A null string from native code makes the StringReader throw, which is caught, and
			// the method returns null.
			xmlReader.parse(new InputSource(new StringReader(xml)));
			roundPlayers = handler.getResult();
		}
		catch(Exception ex)
		{
			roundPlayers = null;
			L.i(ex.getMessage());
		}
		return roundPlayers;
	}

	public static List<RoundPlayer> findAll()
	{
		String xml = nativeFindAll();
		return parseXml(xml);
	}

	private native static String nativeFindAll();
}
