package com.dalnotia.golfshotlibrary.utility;

import android.os.Environment;
import android.view.Display;

/**
 * App-wide settings: the server addresses, the software identity and the folders the app keeps
 * its files in.
 */
public class Constants {

	/**
	 * Base address of the app's server. The system property "server.url" points it at another
	 * host (the tests and the start point it at the stand-in on this machine).
	 */
	public static final String SERVER_URL = System.getProperty("server.url", "https://www.golf-service.example");

	public static final String SERVICE_URL = SERVER_URL + "/Service.asmx";
	public static final String RESTFUL_URL = SERVER_URL + "/rest";
	public static final String ROOT_URL = SERVER_URL + "/";
	public static final String S3_IMG_PATH = SERVER_URL + "/img/";
	public static String STATS_URL = SERVER_URL + "/statistics";

	/**
	 * An outside address the code names (map tiles, Twitter, help, the guide PDF, the link
	 * shortener): unchanged by default; with "server.url" set, the same host and path
	 * under the stand-in (SERVER_URL + "/dev.virtualearth.net/REST/...").
	 */
	public static String outside(String url) {
		return System.getProperty("server.url") == null ? url : SERVER_URL + "/" + url.substring(url.indexOf("//") + 2);
	}

	/** Set from the server settings (FindSettings). */
	public static String DalnotiaUploaderURL = "";

	public static final String SOFTWARE_TYPE = "GPS";
	public static final String SOFTWARE_IDENTIFIER = "com.dalnotia.golfshot";
	public static final String SOFTWARE_BUILD_TAG = "";

	public static final byte[] LICENSE_OBFUSCATOR_SALT = new byte[] {
		-46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89
	};

	public static boolean firstTimeRegister = false;

	public static Display DISPLAY;

	// Every folder ends with a separator: files are named PATH + name.
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + SOFTWARE_IDENTIFIER + "-data/";
	public static final String DALNOTIA_PATH = ROOT_PATH + "dalnotia/";
	public static final String IMGS_PATH = ROOT_PATH + "imgs/";
	public static final String PROFILE_PHOTO_PATH = ROOT_PATH + "profiles/";
	public static final String ROUNDMEMORY_PATH = ROOT_PATH + "roundmemory/";
	public static final String ROUNDMEMORY_DB_PATH = ROOT_PATH + "roundmemory.db";

	public static final String DB_PATH = DALNOTIA_PATH + "core.db";
	public static final String STATS_DB_PATH = DALNOTIA_PATH + "stats.db";
	public static final String EVENTLOG_DB_PATH = DALNOTIA_PATH + "eventlog.db";
}
