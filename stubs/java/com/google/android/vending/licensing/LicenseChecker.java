// Stand-in for the Google Play Licensing library (LVL) class com.google.android.vending.licensing.LicenseChecker.
// There is no licence server here: every check is refused. checkAccess always answers
// dontAllow(Policy.NOT_LICENSED), on the calling thread, and nothing can make it answer allow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	public synchronized void onDestroy() {
	}
}
