/*
 * Reads and writes whole text files as UTF-8, logging I/O failures and reporting them as null or
 * false instead of throwing.
 */
package com.dalnotia.golfshotlibrary.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtility {

	/**
	 * Returns the file's text, or null when it can't be read.
	 */
	public static String readTextFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// Sized from the file length; the loop stops early at end of stream and only the bytes
			// read are decoded, so a file that shrank meanwhile gives shorter text.
			byte[] buffer = new byte[(int) file.length()];
			int read = 0;
			try {
				while (read < buffer.length) {
					int n = in.read(buffer, read, buffer.length - read);
					if (n < 0) break;
					read += n;
				}
			} finally {
				in.close();
			}
			return new String(buffer, 0, read, "UTF-8");
		} catch (IOException e) {
			L.i("readTextFile failed: " + path, e);
			return null;
		}
	}

	public static boolean writeTextFile(String path, String text) {
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				// Creates missing parent folders; the write then replaces any existing file's
				// contents.
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			L.i("writeTextFile failed: " + path, e);
			return false;
		}
	}
}
