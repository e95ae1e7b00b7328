// Stand-in for the old Facebook Android SDK class com.facebook.android.AsyncFacebookRunner
// (with AsyncFacebookRunner.RequestListener). Only the members the app calls. Facebook cannot be
// reached from here: logout clears the session on this device (Facebook.logout) and then reports
// onIOException to the listener, because the session cannot be expired on Facebook's side.
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/**
	 * Reports on the calling thread.
	 */
	public void logout(Context context, RequestListener listener) {
		fb.logout(context);
		listener.onIOException(new IOException("Facebook cannot be reached: auth.expireSession"), null);
	}
}
