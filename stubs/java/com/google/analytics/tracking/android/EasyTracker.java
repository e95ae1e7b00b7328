// Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android.EasyTracker).
// Only the members the app calls. Nothing is sent anywhere: no network, no dispatching.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static EasyTracker sInstance;
	private static final Tracker sTracker = new Tracker();

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public static Tracker getTracker() {
		return sTracker;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
