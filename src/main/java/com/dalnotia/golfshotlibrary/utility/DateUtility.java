package com.dalnotia.golfshotlibrary.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtility {

	private static SimpleDateFormat soapFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * Formats seconds since 1970 as a SOAP date in UTC.
	 */
	public static String soapString(double secondsSinceEpoch) {
		return soapFormat().format(new Date((long) (secondsSinceEpoch * 1000)));
	}

	/**
	 * Parses a SOAP date in UTC (fractions of a second and a trailing "Z" are allowed); null
	 * when it can't be read.
	 */
	public static Date soapDate(String value) {
		try {
			return soapFormat().parse(value.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Parses a .NET JSON date such as "/Date(1300000000000-0700)/"; the milliseconds are UTC.
	 */
	public static Date dotNetDate(String value) {
		int start = value.indexOf('(') + 1;
		int end = start;
		if (end < value.length() && value.charAt(end) == '-') end++;
		while (end < value.length() && Character.isDigit(value.charAt(end))) end++;
		return new Date(Long.parseLong(value.substring(start, end)));
	}
}
