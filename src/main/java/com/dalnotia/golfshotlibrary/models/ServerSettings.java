/*
 * Holds server-supplied configuration values (credentials, keys, templates, links and a timeout)
 * and keeps them in a private SharedPreferences file. A single shared instance is created lazily
 * from that file; loadSettingsFromXML parses a server XML response with the nested SAX handler,
 * replaces the shared instance and writes it back through storeSettings. Values are stored exactly
 * as received; the getters for credential, key and tile-template fields pass them through
 * Core.decrypt on each call, while the rest return them unchanged.
 */
package com.dalnotia.golfshotlibrary.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ServerSettings {
	/**
	 * Name of the preferences file read by the Context constructor and written by storeSettings;
	 * both must use the same name.
	 */
	private static final String KEY = "Server_Settings";

	/**
	 * Set lazily by getSharedInstance and replaced by loadSettingsFromXML.
	 */
	private static ServerSettings sharedInstance = null;
	
	private String mBingUserId;
	private String mBingPassword;
	private String mGoogleId;
	/**
	 * The only numeric field: parsed with Long.parseLong and saved with putLong, unlike the string
	 * fields.
	 */
	private long mAerialImageTimeoutMinutes;
	private String mMapCopyrightDisplayType;
	private String mClientIPAddress;
	private String mFacebookPublicKey;
	private String mFacebookSecretKey;
	private String mFacebookRoundAttachmentTemplate;
	private String mTwitterPublicKey;
	private String mTwitterSecretKey;
	private String mRoundSharingTemplate;
	private String mBitlyUserId;
	private String mBitlyPublicKey;
	private String mScorecardAdImage;
	private String mScorecardAdLink;
	private String mGoogleTileUrlTemplate;
	private String mDalnotiaUploaderURL;
	
	/**
	 * Creates the instance from stored preferences on the first call only; later calls return the
	 * same object until loadSettingsFromXML replaces it.
	 */
	public static ServerSettings getSharedInstance(Context context) {
		if(sharedInstance == null) {
			sharedInstance = new ServerSettings(context);
		}
		return sharedInstance;
	}
	
	/**
	 * Used by the XML handler; fields whose tags are absent from the response stay null.
	 */
	protected ServerSettings() {}
	
	/**
	 * Missing keys fall back to an empty string, or 0 for the timeout, so before any server load
	 * every value is empty.
	 */
	protected ServerSettings(Context context) {
    	SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    	mBingUserId = savedSession.getString("BingUserId", "");
    	mBingPassword = savedSession.getString("BingPassword", "");
    	mGoogleId = savedSession.getString("GoogleId", "");
    	mAerialImageTimeoutMinutes = savedSession.getLong("AerialImageTimeoutMinutes", 0);
    	mMapCopyrightDisplayType = savedSession.getString("MapCopyrightDisplayType", "");
    	mClientIPAddress = savedSession.getString("ClientIPAddress", "");
    	mFacebookPublicKey = savedSession.getString("FacebookPublicKey", "");
    	mFacebookSecretKey = savedSession.getString("FacebookSecretKey", "");
    	mFacebookRoundAttachmentTemplate = savedSession.getString("FacebookRoundAttachmentTemplate", "");
    	mTwitterPublicKey = savedSession.getString("TwitterPublicKey", "");
    	mTwitterSecretKey = savedSession.getString("TwitterSecretKey", "");
    	mRoundSharingTemplate = savedSession.getString("RoundSharingTemplate", "");
    	mBitlyUserId = savedSession.getString("BitlyUserId", "");
    	mBitlyPublicKey = savedSession.getString("BitlyPublicKey", "");
    	mScorecardAdImage = savedSession.getString("ScorecardAdImage", "");
    	mScorecardAdLink = savedSession.getString("ScorecardAdLink", "");
    	mGoogleTileUrlTemplate = savedSession.getString("GoogleTileUrlTemplate", "");
    	mDalnotiaUploaderURL = savedSession.getString("DalnotiaUploaderURL", "");
	}	
	
	/**
	 * Writes every field under the same keys the Context constructor reads, and returns the commit
	 * result, which is false if the write did not persist.
	 */
	public boolean storeSettings(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();
		editor.putString("BingUserId", mBingUserId);
		editor.putString("BingPassword", mBingPassword);
		editor.putString("GoogleId", mGoogleId);
		editor.putLong("AerialImageTimeoutMinutes", mAerialImageTimeoutMinutes);
		editor.putString("MapCopyrightDisplayType", mMapCopyrightDisplayType);
		editor.putString("ClientIPAddress", mClientIPAddress);
		editor.putString("FacebookPublicKey", mFacebookPublicKey);
		editor.putString("FacebookSecretKey", mFacebookSecretKey);
		editor.putString("FacebookRoundAttachmentTemplate", mFacebookRoundAttachmentTemplate);
		editor.putString("TwitterPublicKey", mTwitterPublicKey);
		editor.putString("TwitterSecretKey", mTwitterSecretKey);
		editor.putString("RoundSharingTemplate", mRoundSharingTemplate);
		editor.putString("BitlyUserId", mBitlyUserId);
		editor.putString("BitlyPublicKey", mBitlyPublicKey);
		editor.putString("ScorecardAdImage", mScorecardAdImage);
		editor.putString("ScorecardAdLink", mScorecardAdLink);
		editor.putString("GoogleTileUrlTemplate", mGoogleTileUrlTemplate);
		editor.putString("DalnotiaUploaderURL", mDalnotiaUploaderURL);
		return editor.commit();
	}	
	
	/**
	 * Returns true only when parsing succeeds and commit reports success; any exception, such as a
	 * bad timeout number, is logged with L.i and gives false.
	 */
	public boolean loadSettingsFromXML(String xml, Context context) {
    	boolean result = false;

        try {
            XmlHandler xmlHandler = new XmlHandler();
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(xmlHandler);
            InputSource inputSource = new InputSource(new StringReader(xml));
            xmlReader.parse(inputSource);        
            // Replaced before the write, so the shared instance holds the parsed values even if
            // commit fails. If the response lacks FindSettingsResult, getResult is null and the
            // next line throws; sharedInstance is then null, so the following getSharedInstance
            // call rereads the preferences.
            sharedInstance = xmlHandler.getResult();
            result = sharedInstance.storeSettings(context);
    	} catch(Exception e) {
    		L.i(e.getMessage());
    	}
     
        return result;
	}

	/**
	 * Decrypts on every call; the field keeps the value as received from the server.
	 */
	public String getBingUserId() {
		return Core.decrypt(mBingUserId);
	}

	public String getBingPassword() {
		return Core.decrypt(mBingPassword);
	}

	public String getGoogleId() {
		return Core.decrypt(mGoogleId);
	}

	public long getAerialImageTimeoutMinutes() {
		return mAerialImageTimeoutMinutes;
	}

	public String getMapCopyrightDisplayType() {
		return mMapCopyrightDisplayType;
	}

	public String getClientIPAddress() {
		return mClientIPAddress;
	}

	public String getFacebookPublicKey() {
		return Core.decrypt(mFacebookPublicKey);
	}

	public String getFacebookSecretKey() {
		return Core.decrypt(mFacebookSecretKey);
	}

	public String getFacebookRoundAttachmentTemplate() {
		return mFacebookRoundAttachmentTemplate;
	}

	public String getTwitterPublicKey() {
		return Core.decrypt(mTwitterPublicKey);
	}

	public String getTwitterSecretKey() {
		return Core.decrypt(mTwitterSecretKey);
	}

	public String getRoundSharingTemplate() {
		return mRoundSharingTemplate;
	}

	public String getBitlyUserId() {
		return Core.decrypt(mBitlyUserId);
	}

	public String getBitlyPublicKey() {
		return Core.decrypt(mBitlyPublicKey);
	}

	public String getScorecardAdImage() {
		return mScorecardAdImage;
	}

	public String getScorecardAdLink() {
		return mScorecardAdLink;
	}

	/**
	 * Unlike the other template fields, this one is decrypted before it is returned.
	 */
	public String getGoogleTileUrlTemplate() {
		return Core.decrypt(mGoogleTileUrlTemplate);
	}

	public String getDalnotiaUploaderURL() {
		return mDalnotiaUploaderURL;
	}

	/**
	 * Creates the result at the FindSettingsResult tag and maps each leaf tag name to a field;
	 * tags with no matching branch are ignored.
	 */
	private static class XmlHandler extends DefaultHandler {
		private ServerSettings mResult;
		private String mNode;
		private String mCharacters;

		public ServerSettings getResult() {
			return mResult;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if(localName.equals("FindSettingsResult")) {
				mResult = new ServerSettings();
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// A leaf value arriving before FindSettingsResult finds mResult null and throws, which
			// loadSettingsFromXML turns into false.
			if(mCharacters != null) {
				// Tag names are matched exactly and some differ in case from the preference keys:
				// tags ending in "ID" fill fields whose keys end in "Id".
				if(mNode.equals("BingUserID")) {
					mResult.mBingUserId = mCharacters;
				} else if(mNode.equals("BingPassword")) {
					mResult.mBingPassword = mCharacters;
				} else if(mNode.equals("GoogleID")) {
					mResult.mGoogleId = mCharacters;
				} else if(mNode.equals("AerialImageTimeoutMinutes")) {
					// Non-numeric text throws NumberFormatException, ending the parse;
					// loadSettingsFromXML catches it and returns false.
					mResult.mAerialImageTimeoutMinutes = Long.parseLong(mCharacters);
				} else if(mNode.equals("MapCopyrightDisplayType")) {
					mResult.mMapCopyrightDisplayType = mCharacters;
				} else if(mNode.equals("ClientIPAddress")) {
					mResult.mClientIPAddress = mCharacters;
				} else if(mNode.equals("FacebookPublicKey")) {
					mResult.mFacebookPublicKey = mCharacters;
				} else if(mNode.equals("FacebookSecretKey")) {
					mResult.mFacebookSecretKey = mCharacters;
				} else if(mNode.equals("FacebookRoundAttachmentTemplate")) {
					mResult.mFacebookRoundAttachmentTemplate = mCharacters;
				} else if(mNode.equals("TwitterPublicKey")) {
					mResult.mTwitterPublicKey = mCharacters;
				} else if(mNode.equals("TwitterSecretKey")) {
					mResult.mTwitterSecretKey = mCharacters;
				} else if(mNode.equals("RoundSharingTemplate")) {
					mResult.mRoundSharingTemplate = mCharacters;
				} else if(mNode.equals("BitlyUserID")) {
					mResult.mBitlyUserId = mCharacters;
				} else if(mNode.equals("BitlyPublicKey")) {
					mResult.mBitlyPublicKey = mCharacters;
				} else if(mNode.equals("ScorecardAdImage")) {
					mResult.mScorecardAdImage = mCharacters;
				} else if(mNode.equals("ScorecardAdLink")) {
					mResult.mScorecardAdLink = mCharacters;
				} else if(mNode.equals("GoogleTileUrlTemplate")) {
					mResult.mGoogleTileUrlTemplate = mCharacters;
				} else if(mNode.equals("DalnotiaUploaderURL")) {
					mResult.mDalnotiaUploaderURL = mCharacters;
				}
			}
			// Cleared so that the closing FindSettingsResult tag, or whitespace after a leaf,
			// assigns no field.
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// mNode is null until the first leaf tag, so text before it is dropped; later pieces
			// from split SAX calls are joined into one value.
			if(mNode != null) {
				mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
			}
		}		
	}
}
