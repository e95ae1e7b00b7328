// Stand-in for the old Facebook Android SDK class com.facebook.android.FacebookError: an error
// reported by Facebook. The app only names the type; the stand-ins never raise it.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
