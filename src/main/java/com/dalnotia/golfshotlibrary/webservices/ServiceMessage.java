package com.dalnotia.golfshotlibrary.webservices;

import com.dalnotia.golfshotlibrary.utility.XmlUtility;

/**
 * Builds the SOAP envelope shared by the service messages: the operation element holds one
 * element per field.
 */
public abstract class ServiceMessage {

	protected static String envelope(String operation, String fields) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + operation + " xmlns=\"http://service.example/\">" + fields + "</" + operation + ">"
				+ "</soap:Body></soap:Envelope>";
	}

	protected static String field(String name, String value) {
		return "<" + name + ">" + (value == null ? "" : XmlUtility.encode(value)) + "</" + name + ">";
	}

	public abstract String generateMessage();
}
