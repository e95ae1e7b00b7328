package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.dalnotia.golfshotlibrary.models.ServerSettings;

import org.json.JSONObject;

/**
 * The app's one Facebook object, built with the app id from the server settings and the session
 * stored by FacebookSessionStore.
 */
public class FacebookWrapper {

	private static Facebook sFacebook;

	public static synchronized Facebook getFacebook() {
		if (sFacebook == null) {
			Context context = GolfshotGPSApplication.getSharedApplication().getApplicationContext();
			sFacebook = new Facebook(ServerSettings.getSharedInstance(context).getFacebookPublicKey());
			FacebookSessionStore.restore(sFacebook, context);
		}
		return sFacebook;
	}

	/**
	 * The signed-in user's Facebook id, asked of the Graph API ("me"). Null without a valid session
	 * or when the request fails.
	 */
	public static String getUserId() {
		Facebook facebook = getFacebook();
		if (!facebook.isSessionValid()) {
			return null;
		}
		try {
			String response = facebook.request("me", new Bundle(), "GET");
			return new JSONObject(response).optString("id", null);
		} catch (Exception e) {
			L.i("FacebookWrapper getUserId failed", e);
			return null;
		}
	}
}
