/*
 * Encodes bytes as a single line of Base64 text, with no line breaks.
 */
package com.dalnotia.golfshotlibrary.utility;

public class Base64Encoder {

	public static String encodeBytes(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
