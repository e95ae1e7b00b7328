/*
 * Thin wrappers around android.util.Log that drop every message while LOGENABLED is false; t is
 * the one method that always logs.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.util.Log;

public class L {

	/**
	 * Fixed at false and never changed here, so every i, d and e call does nothing, though callers
	 * still build their message strings first.
	 */
	private static boolean LOGENABLED = false;
	private static String TAG = "Golfshot";
	
	public static void i(String str, Throwable ex) {
		if (LOGENABLED) {
			Log.i(TAG, str, ex);
		}
	}

	public static void i(String str) {
		if (LOGENABLED) {
			Log.i(TAG, str);
		}
	}
	
	/**
	 * The two-string overloads take the tag first, so the message is logged under that tag instead
	 * of the default one.
	 */
	public static void i(String tag, String str) {
		if (LOGENABLED) {
			Log.i(tag, str);
		}
	}
	
	public static void i(String tag, String str, Throwable ex) {
		if (LOGENABLED) {
			Log.i(tag, str, ex);
		}
	}

	public static void d(String str, Throwable ex) {
		if (LOGENABLED){
			Log.d(TAG, str, ex);
		}
	}
	
	public static void d(String str) {
		if (LOGENABLED) {
			Log.d(TAG, str);
		}
	}

	public static void d(String tag, String str) {
		if (LOGENABLED) {
			Log.d(tag, str);
		}
	}
	
	public static void d(String tag, String str, Throwable ex) {
		if (LOGENABLED) {
			Log.d(tag, str, ex);
		}
	}
	
	public static void e(String str, Throwable ex) {
		if (LOGENABLED) {
			Log.e(TAG, str, ex);
		}
	}
	
	public static void e(String str) {
		if (LOGENABLED) {
			Log.e(TAG, str);
		}
	}

	public static void e(String tag, String str) {
		if (LOGENABLED) {
			Log.e(tag, str);
		}
	}
	
	public static void e(String tag, String str, Throwable ex) {
		if (LOGENABLED) {
			Log.e(tag, str, ex);
		}
	}

	/**
	 * Ignores LOGENABLED and always writes at info level under the default tag.
	 */
	public static void t(String str) {
		Log.i(TAG, str);
	}
	
}
