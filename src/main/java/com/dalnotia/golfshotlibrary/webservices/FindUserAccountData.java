/*
 * Builds the FindUserAccountData SOAP request, which carries only the user agent, device ID and
 * auth token.
 */
package com.dalnotia.golfshotlibrary.webservices;

public class FindUserAccountData extends ServiceMessage {

	public String userAgent;
	public String deviceId;
	public String authToken;

	@Override
	public String generateMessage() {
		return envelope("FindUserAccountData", field("UserAgent", userAgent) + field("DeviceID", deviceId)
				+ field("AuthToken", authToken));
	}
}
