/*
 * Forwards to Base64.decode, so both decoders give the same bytes.
 */
package com.dalnotia.golfshotlibrary.utility;

public class Base64Decoder {

	public static byte[] decode(String data) {
		return Base64.decode(data);
	}
}
