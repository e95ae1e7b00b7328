/*
 * Builds the FindModifiedCourses SOAP request, which asks for the courses changed after a given
 * time, narrowed by country and state.
 */
package com.dalnotia.golfshotlibrary.webservices;

import com.dalnotia.golfshotlibrary.utility.DateUtility;

public class FindModifiedCoursesService extends ServiceMessage {

	public String userAgent;
	public String deviceId;
	public String authToken;
	/** Seconds since 1970: only courses changed after it are listed. */
	public double modified;
	public String country;
	public String state;

	@Override
	public String generateMessage() {
		// The modified time is written by DateUtility.soapString; a null country or state becomes
		// an empty element.
		return envelope("FindModifiedCourses", field("UserAgent", userAgent) + field("DeviceID", deviceId)
				+ field("AuthToken", authToken) + field("Modified", DateUtility.soapString(modified))
				+ field("Country", country) + field("State", state));
	}
}
