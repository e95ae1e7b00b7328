// Stand-in for the Google Play Licensing library (LVL) interface com.google.android.vending.licensing.Policy.
// Only the response codes the app reads.
package com.google.android.vending.licensing;

public interface Policy {

	public static final int LICENSED = 256;
	public static final int NOT_LICENSED = 561;
	public static final int RETRY = 291;
}
