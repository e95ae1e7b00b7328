// Stand-in for the Google Play Licensing library (LVL) interface com.google.android.vending.licensing.Obfuscator.
// The stand-in stores nothing, so it has no members.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
