package com.dalnotia.golfshotlibrary.utility;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionHelper {

	private static final int IV_LENGTH = 16;

	/**
	 * Decrypts buf, whose first 16 bytes are the initialisation vector, with the cipher named by
	 * cipherString (e.g. "AES/CBC/PKCS5Padding") and a key of the algorithm algo.
	 */
	public static byte[] decrypt(String algo, String cipherString, byte[] keyBytes, byte[] buf) throws GeneralSecurityException {
		if (buf == null || buf.length < IV_LENGTH) {
			throw new GeneralSecurityException("no initialisation vector");
		}
		Cipher cipher = Cipher.getInstance(cipherString);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, algo), new IvParameterSpec(buf, 0, IV_LENGTH));
		return cipher.doFinal(buf, IV_LENGTH, buf.length - IV_LENGTH);
	}

	/**
	 * Encrypts buf under a new random initialisation vector; the result starts with it.
	 */
	public static byte[] encrypt(String algo, String cipherString, byte[] keyBytes, byte[] buf) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(cipherString);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, algo));
		byte[] iv = cipher.getIV();
		byte[] body = cipher.doFinal(buf);
		byte[] result = new byte[iv.length + body.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(body, 0, result, iv.length, body.length);
		return result;
	}

	/**
	 * Lower-case hex MD5 of the text's UTF-8 bytes ("" for null).
	 */
	public static String hash(String text) {
		if (text == null) {
			text = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
