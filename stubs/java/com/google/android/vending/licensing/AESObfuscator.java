// Stand-in for the Google Play Licensing library (LVL) class com.google.android.vending.licensing.AESObfuscator.
// Only the constructor the app calls; the stand-in stores nothing, so nothing is obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
