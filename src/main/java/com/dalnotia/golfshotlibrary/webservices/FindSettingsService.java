/*
 * Builds the FindSettings SOAP request, which carries only the user agent, device ID and auth
 * token.
 */
package com.dalnotia.golfshotlibrary.webservices;

public class FindSettingsService extends ServiceMessage {

	public String userAgent;
	public String deviceId;
	public String authToken;

	@Override
	public String generateMessage() {
		return envelope("FindSettings", field("UserAgent", userAgent) + field("DeviceID", deviceId)
				+ field("AuthToken", authToken));
	}
}
