/*
 * Builds the CreateAuthToken SOAP request from the four public fields, which are set before
 * generateMessage runs; a null field is sent as an empty element.
 */
package com.dalnotia.golfshotlibrary.webservices;

public class CreateAuthTokenService extends ServiceMessage {

	public String userAgent;
	public String deviceId;
	public String emailAddress;
	public String password;

	@Override
	public String generateMessage() {
		return envelope("CreateAuthToken", field("UserAgent", userAgent) + field("DeviceID", deviceId)
				+ field("EmailAddress", emailAddress) + field("Password", password));
	}
}
