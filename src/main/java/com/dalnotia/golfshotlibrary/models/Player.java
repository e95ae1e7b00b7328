/*
 * Holds one golfer's profile (names, email, gender, handicap, device link, photo and flags) and
 * moves it to and from native storage. Writes go through save or setUser, which pass the fields to
 * native methods. Reads come back from native finders as XML strings, and parseXml turns them into
 * Player objects through its SAX handler. That handler assigns fields directly, so it keeps the
 * stored displayName instead of recomputing it. Name setters keep mDisplayName in step, and
 * validity checks combine the name, email and gender rules. Automatic handicaps are delegated to
 * PlayerHandicap, using the logic of a Handicap looked up by id.
 */
package com.dalnotia.golfshotlibrary.models;

import android.content.Context;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.ContactsDataSource;
import com.dalnotia.golfshotlibrary.utility.ContactsDataSourceFactory;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Player {
	private static final String emailRegEx = "[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}";
	private static final Pattern pattern = Pattern.compile(emailRegEx, Pattern.CASE_INSENSITIVE);
	/**
	 * A new player starts with empty strings rather than null, so the length checks in
	 * isPlayerNameDataFilled work on it before any setter runs.
	 */
	private String mId = "";
	private String mDisplayName = "";
	private String mFirstName = "";
	private String mLastName = "";
	private String mNickname = "";
	private String mEmail = "";
	private int mGender = Gender.NOT_SET;
	private boolean mUseHandicap = false;
	private double mHandicap = 0.0;
	private String mDeviceId = "";
	private String mProfilePhotoURL = "";
	private boolean mIsUser = false;
	private boolean mIsHistorical = false;
	/**
	 * Only setDateOfBirth changes this and mDateOfBirthSerialized. Neither is read from XML or
	 * passed to the native save calls.
	 */
	private Calendar mDateOfBirth = null;
	// The date of birth in the format "yyyy-MM-dd".
	private String mDateOfBirthSerialized = null;
	public static String DEFAULT_PLAYER_FRONT_TEEBOX_NAME;
	public static String DEFAULT_PLAYER_BACK_TEEBOX_NAME;

	public Player() {}

	/**
	 * Only the device id is set here; the id stays empty until it is set, as
	 * findSystemPlayerForDeviceContact does with a fresh UUID.
	 */
	public Player(String deviceId) {
		this();
		mDeviceId = deviceId;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	/**
	 * Calendar months are zero-based, hence the +1, and month and day get a leading zero, so 5
	 * March 1990 (MONTH 2) becomes "1990-03-05". Null clears both fields.
	 */
	public void setDateOfBirth(Calendar dateOfBirth) {
		mDateOfBirth = dateOfBirth;
		if (mDateOfBirth != null) {
			int year = mDateOfBirth.get(Calendar.YEAR);
			int month = mDateOfBirth.get(Calendar.MONTH) + 1;
			int date = mDateOfBirth.get(Calendar.DAY_OF_MONTH);			
			mDateOfBirthSerialized = year + "-" + (month < 10 ? "0" : "") + month + "-" + (date < 10 ? "0" : "") + date;
		} else {
			mDateOfBirthSerialized = null;
		}
	}

	public Calendar getDateOfBirth() {
		return this.mDateOfBirth;
	}

	public String getDisplayName() {
		return this.mDisplayName;
	}

	public String getFirstName() {
		return this.mFirstName;
	}

	public void setFirstName(String value) {
		this.mFirstName = value;

		// Every name setter recomputes the display name, so setting first name, last name and
		// nickname in any order gives the same result.
		this.setDisplayName();
	}

	public String getLastName() {
		return this.mLastName;
	}

	public void setLastName(String value) {
		this.mLastName = value;

		this.setDisplayName();
	}

	public String getNickname() {
		return this.mNickname;
	}

	public void setNickname(String value) {
		this.mNickname = value;

		this.setDisplayName();
	}

	public String getEmail() {
		return this.mEmail;
	}

	public void setEmail(String value) {
		this.mEmail = value;
	}
	
	/**
	 * Checks only for a non-empty string, unlike isValidEmail, which applies the address pattern.
	 */
	public boolean hasValidEmail() {
		return this.mEmail != null && this.mEmail.length() > 0;
	}

	public int getGender() {
		return this.mGender;
	}

	public void setGender(int value) {
		this.mGender = value;
	}

	public boolean getUseHandicap() {
		return this.mUseHandicap;
	}

	public void setUseHandicap(boolean value) {
		this.mUseHandicap = value;
	}

	public String getDeviceId() {
		return this.mDeviceId;
	}

	public String getProfilePhotoURL() {
		return this.mProfilePhotoURL;
	}

	public void setProfilePhotoURL(String profilePhotoURL) {
		this.mProfilePhotoURL = profilePhotoURL;
	}

	public void setIsUser(boolean value) {
		this.mIsUser = value;
	}

	public boolean isUser() {
		return this.mIsUser;
	}

	public void setHandicap(double handicap) {
		this.mHandicap = handicap;
	}

	public double getHandicap() {
		return this.mHandicap;
	}

	/**
	 * The stored value has the opposite sign to the displayed one: -12.4 shows as "12.4", +2.0
	 * shows as "+2.0", and zero shows as "0". setHandicapText applies the reverse mapping.
	 */
	public String getHandicapText() {
		String result = "";
		if (this.mHandicap == 0)
			result = "0";
		else if (this.mHandicap <= 0)
			result = Double.toString(this.mHandicap * -1);
		else
			result = "+" + Double.toString(this.mHandicap);

		return result;
	}
	
	/**
	 * Sorts the stored, negated value into ranges of the displayed handicap. For example, -7.5
	 * falls in "5-10", and any value at or above zero gives ">0". Boundaries go to the lower
	 * range, so -5 gives "0-5" and -10 gives "5-10". Only NaN, which fails every comparison,
	 * reaches "Unk".
	 */
	public String getHandicapTextForGA() {
		if (this.mHandicap >= 0)
			return ">0";
		else if (this.mHandicap >= -5)
			return "0-5";
		else if (this.mHandicap >= -10)
			return "5-10";
		else if (this.mHandicap >= -15)
			return "10-15";
		else if (this.mHandicap >= -20)
			return "15-20";
		else if (this.mHandicap >= -25)
			return "20-25";
		else if (this.mHandicap < -25)
			return "<25";
		else
			return "Unk";
	}

	/**
	 * Commas become dots, so "12,4" parses as 12.4. An unsigned value is negated before it is
	 * stored ("12.4" gives -12.4), while an explicit sign is kept ("+2" gives 2.0, "-3" gives
	 * -3.0). Null, empty or unparseable text leaves the handicap unchanged.
	 */
	public void setHandicapText(String value) {
		if (value != null && value.length() > 0) {
			try {
				value = value.replace(',', '.');
				char firstChar = value.charAt(0);
				if (firstChar == '+' || firstChar == '-') {
					this.mHandicap = Double.valueOf(value);
				} else {
					this.mHandicap = Double.valueOf(value) * -1;
				}
			} catch (NumberFormatException e) {
				
			}
		}
	}
	
	private boolean isValidEmail(String email) {
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	private boolean isPlayerNameDataFilled() {
		return mFirstName.length() != 0 || mLastName.length() != 0 || mNickname.length() != 0;
	}	
	
	/**
	 * Stricter than isValid: it needs a gender, a name part and a pattern-valid email, all three.
	 */
	public boolean isPlayerDataValidToSaveOnServer() {
		return isGenderSet() && isPlayerNameEmailDataValid();
	}
	
	public boolean isPlayerNameEmailDataValid() {
		return isPlayerNameDataFilled() && isValidEmail(mEmail);
	}

	/**
	 * Accepts either a pattern-valid email or any name part, but always requires a gender.
	 */
	public boolean isValid() {
		return (isValidEmail(this.mEmail) || isPlayerNameDataFilled()) && isGenderSet();
	}
	
	public boolean isHandicapSet() {
		return this.mHandicap != 0;
	}
	
	public boolean isGenderSet() {
		return mGender != Gender.NOT_SET;
	}
	
	/**
	 * Collects a message for each of the name and email checks that fails, joining two messages
	 * with a newline. Returns "" when both checks pass.
	 */
	public String nameEmailDataValidationMessage(Context ctx){
		String result = "";
		
		if( !isPlayerNameDataFilled()){
			result += ctx.getString(R.string.InvalidNameData);
		}
		
		if( !isValidEmail(mEmail)){
			if( !result.equals(""))
				result += "\n";
			
			result += ctx.getString(R.string.InvalidEmail);			
		}
		
		return result;
	}

	private static native void nativeSave(String id, String deviceId, String firstName, String lastName, String nickname, String email, int gender, boolean useHandicap, double handicap, String profilePhotoURL, boolean isHistorical, boolean isUserValue);
	/**
	 * Sends the fields, including the historical and user flags, to native storage; the date of
	 * birth is not passed.
	 */
	public void save() {
		Player.nativeSave(this.mId, this.mDeviceId, this.mFirstName, this.mLastName, this.mNickname, this.mEmail, this.mGender, this.mUseHandicap, this.mHandicap, this.mProfilePhotoURL, this.mIsHistorical, this.mIsUser);
	}

	private static native void nativeSetUser(String id, String deviceId, String firstName, String lastName, String nickname, String email, int gender, boolean useHandicap, double handicap, String profilePhotoURL);
	/**
	 * Unlike save, this does not pass the historical or user flags.
	 */
	public void setUser() {
		Player.nativeSetUser(this.mId, this.mDeviceId, this.mFirstName, this.mLastName, this.mNickname, this.mEmail, this.mGender, this.mUseHandicap, this.mHandicap, this.mProfilePhotoURL);
	}

	public void setHistorical(boolean value) {
		this.mIsHistorical = value;
	}

	private static native double nativeAutomaticallyDecideTheHandicap(int originalHandicapId, int genderType);
	/**
	 * Replaces the stored handicap with the native result for the current gender, so set the
	 * gender before calling this.
	 */
	public void automaticallyDecideTheHandicap(int originalHandicapId) {
		this.mHandicap = Player.nativeAutomaticallyDecideTheHandicap(originalHandicapId, this.mGender);
	}
	
	/**
	 * Uses the logic of the Handicap whose id matches, or "USGA" when none does. PlayerHandicap
	 * then normalises logic and gender and asks native code for this player's computed value. Each
	 * call repeats both the lookup and the native query.
	 */
	public double getAutoHandicap(int originalHandicapId) {
		String logic = "USGA";
		
		ListIterator<Handicap> handicap = Handicap.findAll().listIterator();
		while (handicap.hasNext()) {
			Handicap current = handicap.next();
			if (current.getId() == originalHandicapId) {
				logic = current.getLogic();
				break;
			}
		}
		
		PlayerHandicap playerHandicap = new PlayerHandicap(getId(), logic, getGender());
		return playerHandicap.getHandicap();
	}
	
	/**
	 * Does the same lookup as getAutoHandicap but returns the round count from the native reply
	 * instead of the handicap value.
	 */
	public int getAutoHandicapValidRounds(int originalHandicapId) {
		String logic = "USGA";
		
		ListIterator<Handicap> handicap = Handicap.findAll().listIterator();
		while (handicap.hasNext()) {
			Handicap current = handicap.next();
			if (current.getId() == originalHandicapId) {
				logic = current.getLogic();
				break;
			}
		}
		
		PlayerHandicap playerHandicap = new PlayerHandicap(getId(), logic, getGender());
		return playerHandicap.getValidRounds();
	}

	/**
	 * Picks, in order, the nickname, then "first last" when both names exist, then whichever
	 * single name exists, and otherwise "". For example, first name "Ann" and last name "Lee" with
	 * no nickname give "Ann Lee".
	 */
	private void setDisplayName() {
		if (this.mNickname != null && !this.mNickname.equals("")) {
			this.mDisplayName = this.mNickname;
		}
		else if (this.mFirstName != null && !this.mFirstName.equals("") && this.mLastName != null && !this.mLastName.equals("")) {
			this.mDisplayName = this.mFirstName + " " + this.mLastName;
		}
		else if (this.mLastName != null && !this.mLastName.equals("")) {
			this.mDisplayName = this.mLastName;
		}
		else if (this.mFirstName != null && !this.mFirstName.equals("")) {
			this.mDisplayName = this.mFirstName;
		} else {
			this.mDisplayName = "";
		}
	}

	private static native String nativeFindRecent();
	/**
	 * Returns null if the XML cannot be parsed, or an empty list when the root element holds no
	 * player elements.
	 */
	public static List<Player> findRecent() {
		List<Player> result = null;
		String xml = Player.nativeFindRecent();
		result = Player.parseXml(xml);

		return result;
	}

	private static native String nativeFindById(String id);
	/**
	 * Like the other single-result finders, this takes the first parsed player and returns null
	 * when parsing fails or no player is found.
	 */
	public static Player findById(String id) {
		Player result = null;
		String xml = Player.nativeFindById(id);
		List<Player> list = Player.parseXml(xml);
		if (list != null && list.size() > 0) {
			result = list.get(0);
		}

		return result;
	}
	
	private static native String nativeFindUser();
	public static Player findUser() {
		Player result = null;
		String xml = Player.nativeFindUser();
		List<Player> list = Player.parseXml(xml);
		if (list != null && list.size() > 0) {
			result = list.get(0);
		}

		return result;
	}

	private static native String nativeFindByEmailOrNameAndGender(String email, String firstName, String lastName, String nickname, int genderType);
	public static Player findByEmailOrNameAndGender(String email, String firstName, String lastName, String nickname, int genderType) {
		Player result = null;
		String xml = Player.nativeFindByEmailOrNameAndGender(email, firstName, lastName, nickname, genderType);
		List<Player> list = Player.parseXml(xml);
		if (list != null && list.size() > 0) {
			result = list.get(0);
		}

		return result;
	}

	private static native String nativeFindHistoricalByEmailOrNameAndGender(String email, String firstName, String lastName, String nickname, int genderType);
	public static Player findHistoricalByEmailOrNameAndGender(String email, String firstName, String lastName, String nickname, int genderType) {
		Player result = null;
		String xml = Player.nativeFindHistoricalByEmailOrNameAndGender(email, firstName, lastName, nickname, genderType);
		List<Player> list = Player.parseXml(xml);
		if (list != null && list.size() > 0) {
			result = list.get(0);
		}

		return result;
	}

	private static native String nativeFindSystemPlayerForDeviceContact(String deviceId);
	/**
	 * A stored player counts only if its device id equals the one requested. Otherwise the
	 * contacts data source is asked, and any player it returns gets a new UUID and is saved, so
	 * later calls find it through the native lookup.
	 */
	public static Player findSystemPlayerForDeviceContact(Context ctx, String deviceId) {
		Player result = null;
		String xml = Player.nativeFindSystemPlayerForDeviceContact(deviceId);
		List<Player> list = Player.parseXml(xml);
		boolean wasContactFound = false;
		if (list != null && list.size() > 0) {
			result = list.get(0);
			if (result.getDeviceId().equals(deviceId)) {
				wasContactFound = true;
			}
		}

		if (wasContactFound == false) {
			ContactsDataSource dataSource = ContactsDataSourceFactory.getDataSource();
			result = dataSource.findSystemPlayerForDeviceContact(ctx, deviceId);
			if (result != null) {
				result.mId = Core.createUuid();
				result.save();
			}
		}

		return result;
	}

	public static List<Player> findContacts(Context ctx) {
		ContactsDataSource dataSource = ContactsDataSourceFactory.getDataSource();
		return dataSource.findContacts(ctx);
	}

	/**
	 * Any parse failure, including a bad number inside a field, is logged and gives null rather
	 * than a partial list.
	 */
	private static List<Player> parseXml(String xml) {
		List<Player> result = null;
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

	/**
	 * Builds players in document order. A players element starts the list, each player element
	 * appends a new Player, and any other element names the field that its text fills.
	 */
	private static class XmlHandler extends DefaultHandler {
		private List<Player> mResult;
		private Player mCurrent;
		private String mNode;
		private String mCharacters;

		public List<Player> getResult() {
			return this.mResult;
		}

		@Override
		public void startElement(String uri, String localName, String tagName, Attributes attrs) throws SAXException {
			super.startElement(uri, localName, tagName, attrs);

			if (localName.equals("players")) {
				this.mResult = new ArrayList<Player>();
			} else if (localName.equals("player")) {
				this.mCurrent = new Player();
				this.mResult.add(this.mCurrent);
			} else {
				this.mNode = localName;
			}

			// Text is reset at each start tag, so only the innermost element's text is assigned.
			this.mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String tagName) throws SAXException {
			super.endElement(uri, localName, tagName);

			// An element with no text leaves its field at the default, and unknown element names
			// are ignored. Flag fields are integers where any value above zero means true.
			if (this.mCharacters != null) {
				if (this.mNode.equals("id")) {
					this.mCurrent.mId = this.mCharacters;
				} else if (this.mNode.equals("displayName")) {
					this.mCurrent.mDisplayName = this.mCharacters;
				} else if (this.mNode.equals("firstName")) {
					this.mCurrent.mFirstName = this.mCharacters;
				} else if (this.mNode.equals("lastName")) {
					this.mCurrent.mLastName = this.mCharacters;
				} else if (this.mNode.equals("nickname")) {
					this.mCurrent.mNickname = this.mCharacters;
				} else if (this.mNode.equals("email")) {
					this.mCurrent.mEmail = this.mCharacters;
				} else if (this.mNode.equals("gender")) {
					this.mCurrent.mGender = Integer.parseInt(this.mCharacters);
				} else if (this.mNode.equals("useHandicap")) {
					Integer value = Integer.valueOf(this.mCharacters);
					if (value.intValue() > 0) {
						this.mCurrent.mUseHandicap = true;
					} else {
						this.mCurrent.mUseHandicap = false;
					}
				} else if (this.mNode.equals("isUser")) {
					Integer value = Integer.valueOf(this.mCharacters);
					if (value.intValue() > 0) {
						this.mCurrent.mIsUser = true;
					} else {
						this.mCurrent.mIsUser = false;
					}
				} else if (this.mNode.equals("isHistorical")) {
					Integer value = Integer.valueOf(this.mCharacters);
					if (value.intValue() > 0) {
						this.mCurrent.mIsHistorical = true;
					} else {
						this.mCurrent.mIsHistorical = false;
					}
				} else if (this.mNode.equals("handicap")) {
					this.mCurrent.mHandicap = Double.parseDouble(this.mCharacters);
				} else if (this.mNode.equals("deviceId")) {
					this.mCurrent.mDeviceId = this.mCharacters;
				} else if (this.mNode.equals("profilePhotoURL")) {
					this.mCurrent.mProfilePhotoURL = this.mCharacters;
				}
			}

			// Resetting to "" rather than null lets characters keep collecting whitespace between
			// tags. Such text never matches a field name and is cleared by the next start tag.
			this.mNode = "";
		}

		@Override
		public void characters(char ch[], int start, int length) throws SAXException {
			// SAX may split one text node across several calls, so the pieces are joined. Text
			// before the first field element is skipped while mNode is still null.
			if (this.mNode != null)
				this.mCharacters = (this.mCharacters == null ? "" : this.mCharacters) + new String(ch, start, length);
		}
	}
}
