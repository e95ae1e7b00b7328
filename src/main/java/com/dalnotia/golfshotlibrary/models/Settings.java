package com.dalnotia.golfshotlibrary.models;

import com.facebook.android.Facebook;
import com.dalnotia.golfshotlibrary.utility.FacebookWrapper;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.TwitterSessionStore;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The settings model.
 * 
 */
public class Settings {

	/**
	 * Set to true by checkForCorruptData and never set back to false in this class, so it stays
	 * true for the rest of the process once any loaded XML held one of those character references.
	 */
	public static boolean		SkipCountryState	= false;

	/**
	 * Starts true so the first find() loads from native storage. Every save() sets it true again,
	 * so the next find() re-reads and re-parses instead of returning the cached object.
	 */
	private static boolean		outOfDate			= true;
	/**
	 * Cached result of the last find(). It can be null after a failed parse, in which case find()
	 * tries again on the next call.
	 */
	private static Settings		settingsObj			= null;

	// These members match the fields in settings
	private String				mPassword;
	private String				mCity;
	private String				mState;
	private String				mCountry;
	private int					mDistanceType;
	private boolean				mEnableGPS;
	private boolean				mFocusView;
	private boolean				mEnablePickedUp;
	private int					mHandicapType;
	private boolean				mUseAutoHandicap;
	private int					mScoringSystemType;
	private boolean				mUseScoring;

	// True if user has an account on server
	private boolean				mServerAccountCreated	= false;
	private boolean				mShareAfterRound;

	private int					mPrimaryGolferScoringType;
	private int					mSecondaryGolferScoringType;
	private boolean				mUsingModifiedStableford;
	private int					mDoubleBogey;
	private int					mBogey;
	private int					mPar;
	private int					mBirdie;
	private int					mEagle;
	private int					mAlbatross;
	private int					mCondor;
	private String				mFacebookToken;
	private String				mTwitterToken;
	private double				mLastSyncDate;							// date and time the
																		// settings were last
																		// synced
	/** The UserID for the Bing account. */
	private String				mBingUserId;

	/** The Password for the Bing account. */
	private String				mBingPassword;

	/** The ID for the Google map/aerial service. */
	private String				mGoogleId;

	/** Number of minutes the Aerial Imagery can take to load. */
	private int					mAerialImageTimeoutMinutes;

	/** IP Address of the client. */
	private String				mClientIPAddress;

	// These are the getters and setters for each of the above properties
	public boolean getShareAfterRound() {
		return mShareAfterRound;
	}

	public void setShareAfterRound(boolean value) {
		this.mShareAfterRound = value;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String value) {
		mPassword = value;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String value) {
		mCity = value;
	}

	public String getState() {
		return mState;
	}

	public void setState(String value) {
		mState = value;
	}

	public boolean getServerAccountCreated() {
		return mServerAccountCreated;
	}

	public void setServerAccountCreated(boolean value) {
		mServerAccountCreated = value;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String value) {
		mCountry = value;
	}

	public int getDistanceType() {
		return mDistanceType;
	}

	public void setDistanceType(int value) {
		mDistanceType = value;
	}

	public boolean getEnableGPS() {
		return mEnableGPS;
	}

	public void setEnableGPS(boolean value) {
		mEnableGPS = value;
	}

	public boolean getFocusView() {
		return mFocusView;
	}

	public void setFocusView(boolean value) {
		mFocusView = value;
	}

	public boolean getEnablePickedUp() {
		return mEnablePickedUp;
	}

	public void setEnablePickedUp(boolean value) {
		mEnablePickedUp = value;
	}

	public int getHandicapType() {
		return mHandicapType;
	}

	public void setHandicapType(int value) {
		mHandicapType = value;
	}

	public boolean getUseAutoHandicap() {
		return mUseAutoHandicap;
	}

	public void setUseAutoHandicap(boolean value) {
		mUseAutoHandicap = value;
	}

	public int getScoringSystemType() {
		return mScoringSystemType;
	}

	public void setScoringSystemType(int value) {
		mScoringSystemType = value;
	}

	public boolean getUseScoring() {
		return mUseScoring;
	}

	public void setUseScoring(boolean value) {
		mUseScoring = value;
	}

	public int getPrimaryGolferScoringType() {
		return mPrimaryGolferScoringType;
	}

	public void setPrimaryGolferScoringType(int value) {
		mPrimaryGolferScoringType = value;
	}

	public int getSecondaryGolferScoringType() {
		return mSecondaryGolferScoringType;
	}

	public void setSecondaryGolferScoringType(int value) {
		mSecondaryGolferScoringType = value;
	}

	public boolean getUsingModifiedStableford() {
		return mUsingModifiedStableford;
	}

	public void setUsingModifiedStableford(boolean value) {
		mUsingModifiedStableford = value;
	}

	public int getDoubleBogey() {
		return mDoubleBogey;
	}

	public void setDoubleBogey(int value) {
		mDoubleBogey = value;
	}

	public int getBogey() {
		return mBogey;
	}

	public void setBogey(int value) {
		mBogey = value;
	}

	public int getPar() {
		return mPar;
	}

	public void setPar(int value) {
		mPar = value;
	}

	public int getBirdie() {
		return mBirdie;
	}

	public void setBirdie(int value) {
		mBirdie = value;
	}

	public int getEagle() {
		return mEagle;
	}

	public void setEagle(int value) {
		mEagle = value;
	}

	public int getAlbatross() {
		return mAlbatross;
	}

	public void setAlbatross(int value) {
		mAlbatross = value;
	}

	public int getCondor() {
		return mCondor;
	}

	public void setCondor(int value) {
		mCondor = value;
	}

	public double getLastSyncDate() {
		return mLastSyncDate;
	}

	/**
	 * Takes an int although the field is a double, so a value set here never has a fractional
	 * part. Only parsed XML can supply one.
	 */
	public void setLastSyncDate(int value) {
		mLastSyncDate = value;
	}

	/** Get the UserID for the Bing account. */
	public String getBingUserId() {
		return mBingUserId;
	}

	/** Gets the Password for the Bing account.  */
	public String getBingPassword() {
		return mBingPassword;
	}

	/** Get the ID for the Google map/aerial service.  */
	public String getGoogleId() {
		return mGoogleId;
	}

	/** Number of minutes the Aerial Imagery can take to load.  */
	public int getAerialImageTimeoutMinutes() {
		return mAerialImageTimeoutMinutes;
	}

	/** IP Address of the client. */
	public String getClientIPAddress() {
		return mClientIPAddress;
	}

	/**
	 * Only index 0 reads the primary golfer. Every other index, including negative ones, reads the
	 * secondary golfer. Extended scoring applies only when the type is exactly 0.
	 */
	public boolean useExtendedScoring(int playerIndex) {
		if (playerIndex == 0) {
			return mPrimaryGolferScoringType == 0;
		} else {
			return mSecondaryGolferScoringType == 0;
		}
	}

	/**
	 * Types 0 and 1 record putts. For example, type 2 or any higher value does not.
	 */
	public boolean usePutts(int playerIndex) {
		if (playerIndex == 0) {
			return mPrimaryGolferScoringType < 2;
		} else {
			return mSecondaryGolferScoringType < 2;
		}
	}

	/**
	 * Saves an instance of this object as the official settings for the user.
	 * 
	 * @param saveToServer
	 *            true if the settings should also be saved to the server
	 */
	public boolean save(boolean saveToServer) {
		// Set before the native save and whatever its result, so a failed save still forces the
		// next find() to reload.
		outOfDate = true;
		// Cleared first so that, with no valid Facebook session, null is saved rather than a token
		// left from an earlier save.
		mFacebookToken = null;
		Facebook facebook = FacebookWrapper.getFacebook();
		if (facebook.isSessionValid()) {
			mFacebookToken = facebook.getAccessToken();
		}
		mTwitterToken = TwitterSessionStore.getAccessToken(GolfshotGPSApplication.getSharedApplication().getApplicationContext());
		// The argument order must match the parameter list of nativeSave exactly. Adjacent
		// parameters share types, so a swap would still compile.
		return nativeSave(saveToServer, mServerAccountCreated, mPassword, mCity, mState, mCountry, mDistanceType, mEnableGPS, mFocusView,
				mEnablePickedUp, mShareAfterRound, mHandicapType, mUseAutoHandicap, mScoringSystemType, mUseScoring, mPrimaryGolferScoringType,
				mSecondaryGolferScoringType, mUsingModifiedStableford, mDoubleBogey, mBogey, mPar, mBirdie, mEagle, mAlbatross, mCondor,
				mFacebookToken, mTwitterToken, mLastSyncDate);
	}

	/**
	 * Saves an instance of this object as the official settings for the user.
	 */
	public boolean save() {
		// Same as save(true), so the settings are also saved to the server.
		return save(true);
	}

	public void saveCountryState(boolean hasStates) {
		nativeSaveCountryState(mCountry, mState, hasStates);
	}

	public void automaticallyDecideTheHandicapType() {
		mHandicapType = nativeAutomaticallyDecideTheHandicapType(mCountry);
	}

	/**
	 * Finds the settings for the user in a settings object.
	 * 
	 * @return A settings object with the user's settings filled in.
	 */
	public static Settings find() {
		// Returns the shared cached instance, so changes a caller makes to it are visible to other
		// callers until the next save() makes find() build a new object. Returns null when
		// parseXml fails.
		if (outOfDate || settingsObj == null) {
			String xml = nativeFind();
			settingsObj = parseXml(xml);
			outOfDate = false;
		}
		return settingsObj;
	}

	/**
	 * Check to see if the users settings have been found.
	 * 
	 * @return true is the user's settings have been found
	 */
	public static boolean settingsExist() {
		return nativeSettingsExist();
	}

	/**
	 * Sends a request to the server to retrieve the user's password.
	 * 
	 * @param email
	 *            the user's email address
	 * @return true if the password was sent to the user
	 */
	public static boolean requestPassword(String email) {
		return nativeRequestPassword(email);
	}

	/**
	 * Sends a request to the server to retrieve the user's user account
	 * 
	 * @param forAccountRepair
	 *            true if the lookup is done to repair the account
	 * @return 1 if the account id was found
	 */
	public static int findUserAccount(boolean forAccountRepair) {
		return nativeFindUserAccount(forAccountRepair);
	}

	/**
	 * Sends a request to the server to retrieve the user's user account
	 * 
	 * @return true if the account id was found
	 */
	public static boolean findUserAccount() {
		// True only when the native call returns exactly 1. Any other code counts as not found.
		return findUserAccount(false) == 1;
	}

	/**
	 * Retrieves the URL for the user's account.
	 * 
	 * @return the URL for the user's account
	 */
	public static String findUserAccountUrl(String url) {
		return nativeFindUserAccountUrl(url);
	}

	/**
	 * Resets the Stableford points in the settings with the default values.
	 */
	public static void resetDefaultStablefordPoints() {
		nativeResetDefaultStablefordPoints();
	}

	/**
	 * Sets SkipCountryState if the XML contains character references to the control characters 0x01-0x08, 0x0B, 0x0C, 0x0E or 0x0F.
	 * 
	 * @param xmlString
	 *            The settings XML
	 */
	private static void checkForCorruptData(String xmlString) {
		// Checks the prefixes "&#x01" through "&#x08". It matches a prefix, so any reference that
		// starts with one of these also counts.
		for (int i = 1; i < 9; i++) {
			if (xmlString.contains("&#x0" + i)) {
				SkipCountryState = true;
				break;
			}
		}

		// The match is case-sensitive, so lowercase forms such as "&#x0b" are not detected. The
		// removal regex is also uppercase-only.
		if (xmlString.contains("&#x0B") || xmlString.contains("&#x0C") || xmlString.contains("&#x0E") || xmlString.contains("&#x0F")) {
			SkipCountryState = true;
		}
	}

	/**
	 * Checks the value between the given tags.
	 * 
	 * @param xmlString
	 *            The XML to search
	 * @param openingTag
	 *            the opening tag
	 * @param closingTag
	 *            the closing tag
	 * @return True if the opening tag contains "country" and the value is "US" or "CA" written as two uppercase letters.
	 */
	private static boolean hasCodeForStateCountry(String xmlString, String openingTag, String closingTag) {
		// Gives true only when the opening tag contains "country". For any other tag the result is
		// always false.
		boolean returnValue = true;
		boolean isUsOrCanada = false;

		// Finds only the first occurrence of each tag. If a tag is absent, indexOf returns -1 and
		// the substring call throws.
		int start = xmlString.indexOf(openingTag);
		int end = xmlString.indexOf(closingTag);
		String value = null;
		// The code is expected to be two uppercase letters, e.g.: US

		if (openingTag.contains("country")) {
			value = xmlString.substring(start + 9, end - 1);
			if (value != null && value != "") {
				if (value.equalsIgnoreCase("US") || value.equalsIgnoreCase("CA")) {
					isUsOrCanada = true;
				}
			}
		} else {
			value = xmlString.substring(start + 7, end - 1);
		}

		if (value != null && value != "") {
			if (value.length() != 2) {
				returnValue = false;
			} else {
				if (Character.isUpperCase(value.charAt(1)) && Character.isUpperCase(value.charAt(0))) {
					if (isUsOrCanada) {
						returnValue = true;
					} else {
						returnValue = false;
					}
				} else {
					returnValue = false;
				}
			}
		} else {
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Parses a string retrieved using nativeFind.
	 * 
	 * @param xml
	 *            data to parse into a settings object
	 * @return a settings object populated with the data
	 */
	private static Settings parseXml(String xml) {
		Settings result = null;
		try {
			// Sometimes the XML contains references to control characters the parser rejects:
			// 0x01-0x08, 0x0B, 0x0C, 0x0E and 0x0F
			checkForCorruptData(xml);
			// Remove those character references
			String regex = "&#x0[12345678BCEF];?";
			// Removes the whole reference, including its closing semicolon.
			// For example, "a&#x01;b" becomes "ab".
			xml = xml.replaceAll(regex, "");

			XmlHandler xmlHandler = new XmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities
			try {
				// If the parser rejects either feature, the exception is ignored and parsing
				// continues with the parser's own defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception e) {
			// Any failure, including a NumberFormatException from a field value or a null input
			// string, is logged and makes this return null.
			L.i(e.getMessage());
		}
		return result;
	}

	/**
	 * Reads a flat document in which each field is a direct child of "settings". mNode holds the
	 * name of the last non-root element opened. Text is applied when an element closes.
	 */
	private static class XmlHandler extends DefaultHandler {

		private Settings	mResult;
		private String		mNode;
		private String		mCharacters;

		public Settings getResult() {
			return mResult;
		}

		@Override
		public void startElement(String namespaceUri, String localName, String rawName, Attributes attributes) throws SAXException {
			super.startElement(namespaceUri, localName, rawName, attributes);
			if (localName.equals("settings")) {
				// A field element that comes before "settings" makes endElement throw a
				// NullPointerException, so parseXml returns null.
				mResult = new Settings();
			} else {
				mNode = localName;
			}
			// Cleared at every opening tag so that whitespace between elements does not prefix the
			// next value.
			mCharacters = null;
		}

		@Override
		public void endElement(String namespaceUri, String localName, String rawName) throws SAXException {
			super.endElement(namespaceUri, localName, rawName);
			// An empty element never triggers characters(), so its field keeps its default value.
			if (mCharacters != null) {
				if (mNode.equals("password")) {
					mResult.mPassword = mCharacters;
				} else if (mNode.equals("city")) {
					mResult.mCity = mCharacters;
				} else if (mNode.equals("state")) {
					mResult.mState = mCharacters;
				} else if (mNode.equals("country")) {
					mResult.mCountry = mCharacters;
				} else if (mNode.equals("distanceType")) {
					// parseInt rejects surrounding whitespace or non-numeric text. One bad number
					// fails the whole parse.
					mResult.mDistanceType = Integer.parseInt(mCharacters);
				} else if (mNode.equals("enableGPS")) {
					// Any non-zero integer reads as true. For example, "2" gives true.
					mResult.mEnableGPS = Integer.parseInt(mCharacters) == 0 ? false : true;
				} else if (mNode.equals("focusView")) {
					mResult.mFocusView = Integer.parseInt(mCharacters) == 0 ? false : true;
				} else if (mNode.equals("enablePickedUp")) {
					mResult.mEnablePickedUp = Integer.parseInt(mCharacters) == 0 ? false : true;
				} else if (mNode.equals("shareAfterRound")) {
					mResult.mShareAfterRound = Integer.parseInt(mCharacters) == 0 ? false : true;
				} else if (mNode.equals("handicapType")) {
					mResult.mHandicapType = Integer.parseInt(mCharacters);
				} else if (mNode.equals("useAutoHandicap")) {
					mResult.mUseAutoHandicap = Integer.parseInt(mCharacters) == 0 ? false : true;
				} else if (mNode.equals("scoringSystemType")) {
					mResult.mScoringSystemType = Integer.parseInt(mCharacters);
				} else if (mNode.equals("useScoring")) {
					mResult.mUseScoring = Integer.parseInt(mCharacters) == 0 ? false : true;
				} else if (mNode.equals("serverAccountCreated")) {
					mResult.mServerAccountCreated = Integer.parseInt(mCharacters) == 0 ? false : true;
				} else if (mNode.equals("primaryGolferScoringType")) {
					mResult.mPrimaryGolferScoringType = Integer.parseInt(mCharacters);
				} else if (mNode.equals("secondaryGolferScoringType")) {
					mResult.mSecondaryGolferScoringType = Integer.parseInt(mCharacters);
				} else if (mNode.equals("usingModifiedStableford")) {
					mResult.mUsingModifiedStableford = Integer.parseInt(mCharacters) == 0 ? false : true;
				} else if (mNode.equals("doubleBogey")) {
					mResult.mDoubleBogey = Integer.parseInt(mCharacters);
				} else if (mNode.equals("bogey")) {
					mResult.mBogey = Integer.parseInt(mCharacters);
				} else if (mNode.equals("par")) {
					mResult.mPar = Integer.parseInt(mCharacters);
				} else if (mNode.equals("birdie")) {
					mResult.mBirdie = Integer.parseInt(mCharacters);
				} else if (mNode.equals("eagle")) {
					mResult.mEagle = Integer.parseInt(mCharacters);
				} else if (mNode.equals("albatross")) {
					mResult.mAlbatross = Integer.parseInt(mCharacters);
				} else if (mNode.equals("condor")) {
					mResult.mCondor = Integer.parseInt(mCharacters);
				} else if (mNode.equals("lastSyncDate")) {
					mResult.mLastSyncDate = Double.parseDouble(mCharacters);
				} else if (mNode.equals("bingUserId")) {
					mResult.mBingUserId = mCharacters;
				} else if (mNode.equals("bingPassword")) {
					mResult.mBingPassword = mCharacters;
				} else if (mNode.equals("googleId")) {
					mResult.mGoogleId = mCharacters;
				} else if (mNode.equals("aerialImageTimeoutMinutes")) {
					mResult.mAerialImageTimeoutMinutes = Integer.parseInt(mCharacters);
				} else if (mNode.equals("clientIPAddress")) {
					mResult.mClientIPAddress = mCharacters;
				}
			}
			// Reset to "" rather than null, so trailing text is still collected but matches no
			// field. Unknown element names are ignored the same way.
			mNode = "";
		}

		@Override
		public void characters(char ch[], int start, int length) throws SAXException {
			if (mNode != null) {
				// Concatenates the pieces because SAX may deliver one text node in several calls.
				// mNode is null only before the first non-root element opens.
				mCharacters = ((mCharacters == null) ? "" : mCharacters) + new String(ch, start, length);
			}
		}
	}

	/**
	 * Parameter order must match both the call in save(boolean) and the native implementation.
	 */
	private native static boolean nativeSave(boolean saveToServer, boolean serverAccountCreated, String password, String city,
			String state, String country, int distanceType, boolean enableGPS, boolean focusView, boolean enablePickedUp, boolean shareAfterRound,
			int handicapType, boolean useAutoHandicap, int scoringSystemType, boolean useScoring, int primaryGolferScoringType,
			int secondaryGolferScoringType, boolean usingModifiedStableford, int doubleBogey, int bogey, int par, int birdie, int eagle,
			int albatross, int condor, String facebookToken, String twitterToken, double lastSyncDate);

	private native static boolean nativeSaveCountryState(String country, String state, boolean hasStates);

	private native static String nativeFind();

	private native static int nativeAutomaticallyDecideTheHandicapType(String country);

	private native static boolean nativeRequestPassword(String email);

	private native static int nativeFindUserAccount(boolean forAccountRepair);

	private native static String nativeFindUserAccountUrl(String url);

	private native static boolean nativeSettingsExist();

	private native static void nativeResetDefaultStablefordPoints();

}
