// Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android.Tracker).
// Only the members the app calls. Hits are dropped: nothing is sent anywhere.
package com.google.analytics.tracking.android;

public class Tracker {

	Tracker() {
	}

	public void setCustomDimension(int index, String value) {
	}

	public void trackEvent(String category, String action, String label, Long value) {
	}
}
