/*
 * Builds the LogEvents SOAP request: the user agent, device ID and token, then one Event element
 * for each entry of events, in list order.
 */
package com.dalnotia.golfshotlibrary.webservices;

import java.util.List;

import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.utility.DateUtility;

public class LogEventsService extends ServiceMessage {

	public String userAgent;
	public String deviceId;
	public String authToken;
	public List<EventLog> events;

	@Override
	public String generateMessage() {
		StringBuilder list = new StringBuilder();
		// Each event gives Type, Name, Value, Latitude, Longitude and Timestamp, in that order.
		// The coordinates are written with String.valueOf and the time with
		// DateUtility.soapString. An empty list gives an empty Events element.
		for (EventLog e : events) {
			list.append("<Event>").append(field("Type", e.type)).append(field("Name", e.name)).append(field("Value", e.value))
				.append(field("Latitude", String.valueOf(e.latitude))).append(field("Longitude", String.valueOf(e.longitude)))
				.append(field("Timestamp", DateUtility.soapString(e.timestamp))).append("</Event>");
		}
		return envelope("LogEvents", field("UserAgent", userAgent) + field("DeviceID", deviceId)
				+ field("AuthToken", authToken) + "<Events>" + list + "</Events>");
	}
}
