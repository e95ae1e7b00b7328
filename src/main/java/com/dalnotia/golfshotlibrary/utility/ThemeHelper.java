/*
 * Sets an activity's platform theme: Holo on Honeycomb and later, Black on older releases, each
 * with or without a bar.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.app.Activity;
import android.os.Build;

public class ThemeHelper {
	
	/**
	 * True when the device's API level is at least the given version.
	 */
	public static boolean apiCompat(int version) {
		return Build.VERSION.SDK_INT >= version;
	}
	
	public static void setTheme(Activity activity, boolean withActionBar) {
		if (apiCompat(Build.VERSION_CODES.HONEYCOMB)) {
			if (!withActionBar) {
				activity.setTheme(android.R.style.Theme_Holo_NoActionBar);
			} else {
				activity.setTheme(android.R.style.Theme_Holo);
			}
		} else {
			if (!withActionBar) {
				activity.setTheme(android.R.style.Theme_Black_NoTitleBar);
			} else {
				activity.setTheme(android.R.style.Theme_Black);
			}
		}
	}

}
