// Stand-in for the Google Play Licensing library (LVL) class com.google.android.vending.licensing.ServerManagedPolicy.
// Only the constructor the app calls; the stand-in LicenseChecker never asks it anything.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
	}
}
