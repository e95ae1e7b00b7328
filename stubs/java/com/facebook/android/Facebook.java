// Stand-in for the old Facebook Android SDK class com.facebook.android.Facebook (with Facebook.DialogListener).
// Only the members the app calls. Facebook cannot be reached from here and sign-in is not rebuilt:
// authorize always reports onError(DialogError), as the SDK's login dialog does when its page cannot
// be loaded, and never creates a session. Graph requests throw IOException. The access token and its
// expiry are plain stored values (set by FacebookSessionStore.restore); logout clears them.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	private String mAccessToken = null;
	private long mAccessExpires = 0;

	/**
	 * The app id is not kept: nothing is ever sent to Facebook.
	 */
	public Facebook(String appId) {
	}

	/**
	 * Valid when a token is set and it has not expired (an expiry of 0 never expires).
	 */
	public boolean isSessionValid() {
		return getAccessToken() != null
				&& (getAccessExpires() == 0 || System.currentTimeMillis() < getAccessExpires());
	}

	/**
	 * Reports onError on the calling thread; no session is created.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onError(new DialogError("Facebook cannot be reached: sign-in is not available"));
	}

	/**
	 * authorize starts no activity, so there is never a result to handle.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		throw new IOException("Facebook cannot be reached: " + httpMethod + " " + graphPath);
	}

	public void logout(Context context) {
		setAccessToken(null);
		setAccessExpires(0);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
