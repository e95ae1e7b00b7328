/*
 * Builds the FindCourseData SOAP request: the user agent, device ID and token, then each course ID
 * in its own string element inside GolfCourseIDList.
 */
package com.dalnotia.golfshotlibrary.webservices;

public class FindCourseDataService extends ServiceMessage {

	public String userAgent;
	public String deviceId;
	public String authToken;
	public String[] golfCourseIDList;

	@Override
	public String generateMessage() {
		StringBuilder ids = new StringBuilder();
		// golfCourseIDList must be non-null; an empty array yields an empty GolfCourseIDList
		// element.
		for (String id : golfCourseIDList) {
			ids.append(field("string", id));
		}
		return envelope("FindCourseData", field("UserAgent", userAgent) + field("DeviceID", deviceId)
				+ field("AuthToken", authToken) + "<GolfCourseIDList>" + ids + "</GolfCourseIDList>");
	}
}
