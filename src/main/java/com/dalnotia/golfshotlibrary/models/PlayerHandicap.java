/*
 * Fetches a player's automatically computed handicap, and the number of rounds behind it, from
 * native code, and can write such a record back. The three-argument constructor normalises its
 * inputs, calls the native query, parses the returned XML into a temporary instance and copies its
 * five fields. The nested SAX handler fills one record from a handicap element whose children
 * carry the player id, logic, gender, value and round count.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PlayerHandicap {
	public String getPlayerId() {
		return mPlayerId;
	}

	public void setPlayerId(String playerId) {
		this.mPlayerId = playerId;
	}

	public String getLogic() {
		return mLogic;
	}

	public void setLogic(String logic) {
		this.mLogic = logic;
	}

	public int getGender() {
		return mGender;
	}

	public void setGender(int gender) {
		this.mGender = gender;
	}

	public double getHandicap() {
		return mHandicap;
	}

	public void setHandicap(double handicap) {
		this.mHandicap = handicap;
	}

	public int getValidRounds() {
		return mValidRounds;
	}

	public void setValidRounds(int validRounds) {
		this.mValidRounds = validRounds;
	}

	private String mPlayerId;
	private String mLogic;
	private int mGender;
	private double mHandicap;
	private int mValidRounds;

	/**
	 * Defaults that remain when the XML leaves out a field: empty id and logic, and zero handicap
	 * and rounds.
	 */
	public PlayerHandicap() {
		this.mPlayerId = "";
		this.mLogic = "";
		this.mGender = Gender.getByName("Male");
		this.mHandicap = 0.0;
		this.mValidRounds = 0;
	}

	/**
	 * Logic is upper-cased with the default locale and must be one of six names, or else it
	 * becomes "USGA": "ega" becomes "EGA", and null or "WHS" becomes "USGA". Any gender other than
	 * MALE or FEMALE becomes MALE.
	 */
	public PlayerHandicap(String playerId, String logic, int gender) {
		this();

		if (logic == null)
			logic = "USGA";
		logic = logic.toUpperCase(Locale.getDefault());
		if (!logic.equals("USGA") && !logic.equals("EGA") && !logic.equals("CONGU") && !logic.equals("RCGA") && !logic.equals("AUS") && !logic.equals("SAGA"))
			logic = "USGA";

		if (gender != Gender.MALE && gender != Gender.FEMALE)
			gender = Gender.MALE;

		// The fields come from the parsed reply, so the stored logic and gender are whatever
		// native code returns, not necessarily the normalised arguments.
		String xml = PlayerHandicap.nativeGetHandicapForPlayer(playerId, logic, gender);
		PlayerHandicap temp = PlayerHandicap.parseXml(xml);
		this.mPlayerId = temp.getPlayerId();
		this.mLogic = temp.getLogic();
		this.mGender = temp.getGender();
		this.mHandicap = temp.getHandicap();
		this.mValidRounds = temp.getValidRounds();
	}

	private static native String nativeGetHandicapForPlayer(String playerId, String logic, int gender);

	/**
	 * Writes all five fields to native storage.
	 */
	public void save() {
		PlayerHandicap.nativeSave(this.mPlayerId, this.mLogic, this.mGender, this.mHandicap, this.mValidRounds);
	}

	private static native void nativeSave(String playerId, String logic, int gender, double handicap, int validRounds);

	/**
	 * Parse failures are logged and give null.
	 */
	private static PlayerHandicap parseXml(String xml) {
		PlayerHandicap result = null;
		try {
			XmlHandler xmlHandler = new XmlHandler();
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();
			xmlR.setContentHandler(xmlHandler);
			xmlR.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception e) {
			L.i(e.getMessage());
		}
		return result;
	}

	private static class XmlHandler extends DefaultHandler {
		private PlayerHandicap mResult;
		private String mNode;
		private String mCharacters;

		public PlayerHandicap getResult() {
			return this.mResult;
		}

		@Override
		public void startElement(String uri, String localName, String tagName, Attributes attrs) throws SAXException {
			super.startElement(uri, localName, tagName, attrs);

			// The handicap element starts a new record, and its value child is stored as the
			// handicap.
			if (localName.equals("handicap")) {
				this.mResult = new PlayerHandicap();
			} else {
				this.mNode = localName;
			}

			this.mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String tagName) throws SAXException {
			super.endElement(uri, localName, tagName);

			if (this.mCharacters != null) {
				if (this.mNode.equals("playerId")) {
					this.mResult.setPlayerId(this.mCharacters);
				} else if (this.mNode.equals("logic")) {
					this.mResult.setLogic(this.mCharacters);
				} else if (this.mNode.equals("gender")) {
					this.mResult.setGender(Integer.parseInt(this.mCharacters));
				} else if (this.mNode.equals("value")) {
					this.mResult.setHandicap(Double.parseDouble(this.mCharacters));
				} else if (this.mNode.equals("validRounds")) {
					this.mResult.setValidRounds(Integer.parseInt(this.mCharacters));
				}
			}

			this.mNode = "";
		}

		@Override
		public void characters(char ch[], int start, int length) throws SAXException {
			// Text pieces are joined because SAX may deliver one node in several calls.
			if (this.mNode != null)
				this.mCharacters = (this.mCharacters == null ? "" : this.mCharacters) + new String(ch, start, length);
		}
	}
}
