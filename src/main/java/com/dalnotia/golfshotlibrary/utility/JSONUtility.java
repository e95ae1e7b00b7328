/*
 * Static helpers that read a named value from a JSONObject and return a default instead of
 * throwing when the value is absent or of the wrong type, plus a parser for date strings that wrap
 * a millisecond count in parentheses.
 */
package com.dalnotia.golfshotlibrary.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtility {
	
	//
	//	String
	//
	
	public static String getJSONString(JSONObject o, String name) { return getJSONString(o, name, ""); }
	
	public static String getJSONString(JSONObject o, String name, String strDefault) {
		// Catches every Exception, so a null object also yields the default; the int, double,
		// boolean, array and object readers catch only JSONException.
		try { return  o.getString(name); } catch (Exception e) { return strDefault; }
	}
	public static int getJSONInt(JSONObject o, String name) { return getJSONInt(o, name, 0); }
	
	public static int getJSONInt(JSONObject o, String name, int iDefault) {
		try { return o.getInt(name); } catch (JSONException e) { return iDefault; }
	}
	
	public static double getJSONDouble(JSONObject o, String name) { return getJSONDouble(o, name, 0.0); }
	
	public static double getJSONDouble(JSONObject o, String name, double dDefault) {
		try { return  o.getDouble(name); } catch (JSONException e) { return dDefault; }
	}

	/**
	 * Returns null, not an empty array, when the key is missing or not an array; getJSONObject
	 * below behaves the same way.
	 */
	public static JSONArray getJSONArray(JSONObject o, String name) {
	    try { return o.getJSONArray(name); } catch (JSONException e) { return null; }
	}
	
	public static JSONObject getJSONObject(JSONObject o, String name) {
	    try { return o.getJSONObject(name); } catch (JSONException e) { return null; }
	}
	
	
	public static boolean getJSONBoolean(JSONObject o, String name) { return getJSONBoolean(o, name, false); }
	
	public static boolean getJSONBoolean(JSONObject o, String name, boolean bDefault) {
		try { return  o.getBoolean(name); } catch (JSONException e) { return bDefault; }
	}

	// Parses the milliseconds part of a "(millis)", "(millis+offset)" or "(millis-offset)" date
	// string into seconds.
	public static long timestampFromJSONDateString(String jsonString) {
    	// Null input returns 0, as does a string lacking either parenthesis.
    	if (jsonString == null) return 0;
    	long ts = 0;
        int i1 = jsonString.indexOf("(");
        int i2 = jsonString.indexOf(")");
        if ((i1 >= 0) && (i2 >= 0)) {
	    	String strDate = jsonString.substring(i1+1, i2);
	        // Cuts off a trailing offset. For (1500000+0100) the '+' is at 7, leaving 1500000,
	        // which becomes 1500 seconds. A leading minus gives lastIndexOf 0, which the i3 > 0
	        // test ignores, so (-5000) yields -5.
	        int i3 = Math.max(strDate.indexOf("+"), strDate.lastIndexOf("-"));
	        if (i3 > 0) {
	        	strDate = strDate.substring(0, i3);
	        }
    		// Long.valueOf throws NumberFormatException when the remaining text is not a plain
    		// integer.
    		ts = (long)Long.valueOf(strDate);
    		ts /= 1000;
        }
    	return ts;
	}
}
